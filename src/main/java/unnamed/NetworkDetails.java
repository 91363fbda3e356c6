/*
 * Holds network address texts. Each starts as "" so a value never filled shows empty rather than
 * null; the vpn-prefixed fields are a second set of the same kinds.
 */
package unnamed;

/**
 * The device's addresses as NetworkUtil.getNetworkDetails reads them; "" where unknown.
 */
public class NetworkDetails {
    public String interfaceInfo = "";
    public String ipv4Address = "";
    public String subnetMask = "";
    public String gateway = "";
    public String dns1 = "";
    public String dns2 = "";
    public String ipv6Address = "";
    public String ipv6PrefixLength = "";
    public String vpnIpv4Address = "";
    public String vpnSubnetMask = "";
    public String vpnIpv6Address = "";
    public String vpnIpv6PrefixLength = "";
}
