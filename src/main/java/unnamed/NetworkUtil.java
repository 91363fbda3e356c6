/*
 * Answers connectivity questions for the app and gathers a snapshot of addressing details. The
 * instance methods share one lazily fetched ConnectivityManager taken from the constructor's
 * context. The static methods look up system services on each call, either from a passed context
 * or from the MyApplication singleton. getNetworkDetails fills a NetworkDetails object in two
 * passes: first from the Java network interfaces, then from the output of the getprop shell
 * command, so a value found in the second pass replaces the one from the first.
 * registerNetworkCallback turns some system network callbacks into calls on one shared
 * NetworkChangeReceiver.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;
import com.ralreno.oncon.application.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtil {
	private Context context;
	/**
	 * Fetched on first use by any of the three instance checks and reused after that; if the
	 * service lookup gives null, each check returns false.
	 */
	private ConnectivityManager connectivityManager;

	public NetworkUtil(Context context) {
		this.context = context;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return false:不可用 true:可用
	 */
	public boolean isNetworkConnected() {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		boolean result = false;

		if (connectivityManager != null) {
			// Scans every network the system reports, not only the active one; the first network
			// in CONNECTED state ends the loop with true.
			NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
			for (NetworkInfo i : infos) {
				if (i.getState() == NetworkInfo.State.CONNECTED) {
					result = true;
					break;
				}
			}

		}

		return result;
	}

	/**
	 * 判断移动网络是否可用
	 * 
	 * @return false:不可用 true:可用
	 */
	public boolean isMobileConnected() {

        boolean result = false;
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (connectivityManager != null) {
            // Looks only at the mobile network type; on a device without that type this returns
            // null, which leaves the result false.
            NetworkInfo netInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null) {
                NetworkInfo.State state = netInfo.getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    result = true;
                }
            }
        }
        return result;
	}

	/**
	 * 判断wifi网络是否可用
	 * 
	 * @return false:不可用 true:可用
	 */
	public boolean isWifiConnected() {
        boolean result = false;
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (connectivityManager != null) {
            // Same test as isMobileConnected but for the wifi type, so a connected mobile network
            // does not make this true.
            NetworkInfo netInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null) {
                NetworkInfo.State state = netInfo.getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    result = true;
                }
            }
        }
        return result;
	}

	/**
	 * 判断网络是否可用， 需要 ACCESS_NETWORK_STATE 权限
	 *
	 * @param context
	 * @return true 可用 false 不可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Unlike isNetworkConnected, this checks only the active network and uses isAvailable,
			// which can be true before the network is connected; a null context or no active
			// network gives false.
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				return activeNetworkInfo.isAvailable();

			}
		}
		return false;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return "":没有网络 "WIFI" "2G" "3G" "4G"
	 */
	public static String getNetworkType() {
		String netType = "";
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (ConnectivityManager.TYPE_WIFI == info.getType()) {
				netType = "WIFI";
			} else if (ConnectivityManager.TYPE_MOBILE == info.getType()) {
				// Any mobile subtype other than the three treated as 2G and LTE falls through to
				// "3G", unknown subtypes included; an active network that is neither wifi nor
				// mobile leaves the empty string.
				if (TelephonyManager.NETWORK_TYPE_CDMA == info.getSubtype()
						|| TelephonyManager.NETWORK_TYPE_GPRS == info.getSubtype()
						|| TelephonyManager.NETWORK_TYPE_EDGE == info.getSubtype()) {
					netType = "2G";
				} else if (TelephonyManager.NETWORK_TYPE_LTE == info.getSubtype()) {
					netType = "4G";
				} else {
					netType = "3G";
				}
			}
		}
		return netType;
	}

	/**
	 * 判断wifi是否开启
	 * 
	 * @return
	 */
	public static boolean isWifiEnabled2() {
		// Reports whether the wifi radio is switched on, not whether wifi is connected;
		// fillDnsAndGateway uses it to choose between the wlan0 and rmnet0 property keys.
		WifiManager wm = (WifiManager) MyApplication.getInstance()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	public static NetworkDetails getNetworkDetails() {
		NetworkDetails details = new NetworkDetails();
		// Order matters: interface addresses are read first and getprop second, so a
		// dhcp.wlan0.mask value replaces the mask derived from the wlan prefix length.
		fillInterfaceInfo(details);
		fillDnsAndGateway(details);

		return details;
	}

	private static void fillInterfaceInfo(NetworkDetails details) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			// Every interface is visited and each one overwrites interfaceInfo, so the value that
			// remains comes from the last interface in the enumeration; an error stops the loop
			// and keeps what was filled so far.
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				fillAddresses(networkInterface, details);
				details.interfaceInfo = NetInterfaceUtil.getInfo(networkInterface);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static void fillDnsAndGateway(NetworkDetails details) {
		Process process = null;
		BufferedReader in = null;
		try {
			// 通过getprop读取DNS与网关
			process = Runtime.getRuntime().exec("getprop");

			InputStreamReader r = new InputStreamReader(process.getInputStream());
			in = new BufferedReader(r);
			String str;

			while ((str = in.readLine()) != null) {
				if (str.startsWith("[net.dns1]")) {
					details.dns1 = str.replace("[net.dns1]: [", "").replace("]", "");
				}
				if (str.startsWith("[net.dns2]")) {
					details.dns2 = str.replace("[net.dns2]: [", "").replace("]", "");
				}
				// Checked again for each output line; with wifi on, gateway and mask come from the
				// dhcp.wlan0 keys, otherwise only the gateway is read from net.rmnet0.gw and the
				// mask from fillAddresses stays.
				if (NetworkUtil.isWifiEnabled2()) {
					if (str.startsWith("[dhcp.wlan0.gateway]")) {
						details.gateway = str.replace("[dhcp.wlan0.gateway]: [", "").replace("]", "");
					}
					if (str.startsWith("[dhcp.wlan0.mask]")) {
						details.subnetMask = str.replace("[dhcp.wlan0.mask]: [", "").replace("]", "");
					}
				} else {
					if (str.startsWith("[net.rmnet0.gw]")) {
						details.gateway = str.replace("[net.rmnet0.gw]: [", "").replace("]", "");
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the reader and destroys the child process whether or not reading failed, so
			// the getprop process does not outlive the call.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
	}

	private static void fillAddresses(NetworkInterface networkInterface,
									  NetworkDetails details) {
		try {
			// Only interfaces named wlan, rmnet or tun are used and any other name returns at
			// once; wlan and rmnet write the same fields, so whichever is visited later wins,
			// while tun fills the separate VPN fields.
			if (networkInterface.getName().startsWith("wlan")
					|| networkInterface.getName().startsWith("rmnet")
					|| networkInterface.getName().startsWith("tun")) {
			} else {
				return;
			}
			List<InterfaceAddress> addresses = networkInterface
					.getInterfaceAddresses();
			for (InterfaceAddress interfaceAddress : addresses) {
				InetAddress address = interfaceAddress.getAddress();
				if (address.isLoopbackAddress()) {
					continue;
				}

				String type = address.getHostAddress();

				// 含有冒号的为IPv6地址
				if (type.indexOf(":") > 0) {
					if (networkInterface.getName().startsWith("wlan")) {
						details.ipv6Address = type;
						details.ipv6PrefixLength = interfaceAddress.getNetworkPrefixLength()
								+ "";
					}
					if (networkInterface.getName().startsWith("rmnet")) {
						details.ipv6Address = type;
						details.ipv6PrefixLength = interfaceAddress.getNetworkPrefixLength()
								+ "";
					}
					if (networkInterface.getName().startsWith("tun")) {
						details.vpnIpv6Address = type;
						details.vpnIpv6PrefixLength = interfaceAddress.getNetworkPrefixLength()
								+ "";
					}
					continue;
				}
				// Each IPv4 address on a matching interface overwrites the previous one, so the
				// last address listed is the one kept.
				String mask = prefixLengthToMask(interfaceAddress
						.getNetworkPrefixLength());

				if (networkInterface.getName().startsWith("wlan")) {
					details.subnetMask = mask;
					details.ipv4Address = type;
				}
				if (networkInterface.getName().startsWith("rmnet")) {
					details.subnetMask = mask;
					details.ipv4Address = type;
				}
				if (networkInterface.getName().startsWith("tun")) {
					details.vpnSubnetMask = mask;
					details.vpnIpv4Address = type;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a dotted IPv4 mask by shifting an all-ones int left by 32 minus the prefix length and
	 * reading its bytes from high to low. For 24, the shift of 8 gives 0xFFFFFF00, which yields
	 * 255.255.255.0.
	 */
	private static String prefixLengthToMask(int prefixLength) {
		int shift = 32 - prefixLength;
		int mask = 0xffffffff;
		mask = mask << shift;
		int ip[] = new int[4];
		for (int i = 0; i < ip.length; ++i) {
			// For i=0 the lowest byte lands in ip[3]; the & 0xff drops the sign bits that the
			// arithmetic right shift copies in.
			ip[ip.length - 1 - i] = (mask >> i * 8) & 0xff;
		}
		String ipString = ip[0] + "";
		for (int i = 1; i < ip.length; ++i) {
			ipString += "." + ip[i];
		}
		return ipString;
	}

	/**
	 * 获取当前网络类型
	 *
	 * @param context
	 * @return -1 NO_NET 0 MOBILE 1 WIFI
	 */
	public static int getConnectionType(Context context) {
		// Returns ConnectivityManager's own TYPE_WIFI or TYPE_MOBILE value for a connected active
		// network; any other type, such as ethernet, and no connected network both give -1.
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return ConnectivityManager.TYPE_WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return ConnectivityManager.TYPE_MOBILE;
			}
			return -1;
		}
		return -1;
	}

	private static NetworkChangeReceiver receiver = null;
	private static final Object receiverLock = new Object();
	/**
	 * Creates the receiver once, under receiverLock, and gives the same instance to every
	 * callback, so any state it keeps is shared by all registered callbacks.
	 */
	private static NetworkChangeReceiver getReceiver() {
		if (receiver == null) {
			synchronized (receiverLock) {
				if (receiver == null) {
					receiver = new NetworkChangeReceiver();
				}
			}
		}

		return receiver;
	}

	public static void registerNetworkCallback(final Context context) {
		// Below API level 21 nothing is registered, because NetworkCallback and NetworkRequest are
		// only available from that level.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != manager) {
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				manager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
					@Override
					public void onAvailable(Network network) {
						super.onAvailable(network);
						Log.debug("ConnectivityManager.NetworkCallback.onAvailable ==>" + network.toString());

						// onAvailable and onUnavailable call the receiver directly with a new
						// CONNECTIVITY_ACTION intent instead of sending a broadcast, so onReceive
						// runs on the callback's thread and the intent has no extras.
						Intent intent = new Intent();
						intent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
						getReceiver().onReceive(context, intent);
					}

					@Override
					public void onLosing(Network network, int maxMsToLive) {
						super.onLosing(network, maxMsToLive);
						Log.debug("ConnectivityManager.NetworkCallback.onLosing ==>" + network.toString() + " max==>" + maxMsToLive);
					}

					@Override
					public void onLost(Network network) {
						// Losing, lost, capability and link-property events are only logged and
						// never reach the receiver.
						super.onLost(network);
						Log.debug("ConnectivityManager.NetworkCallback.onLost ==>" + network.toString());
					}

					@Override
					public void onUnavailable() {
						super.onUnavailable();
						Log.debug("ConnectivityManager.NetworkCallback.onUnavailable ==>");

						Intent intent = new Intent();
						intent.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
						getReceiver().onReceive(context, intent);
					}

					@Override
					public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
						super.onCapabilitiesChanged(network, networkCapabilities);
						Log.debug("ConnectivityManager.NetworkCallback.onCapabilitiesChanged ==>" + networkCapabilities.toString());
					}

					@Override
					public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
						super.onLinkPropertiesChanged(network, linkProperties);
						Log.debug("ConnectivityManager.NetworkCallback.onLinkPropertiesChanged ==>" + linkProperties.toString());
					}
				});
			}
		}
	}

}
