package unnamed;

import java.net.NetworkInterface;

/**
 * Describes a network interface.
 */
public class NetInterfaceUtil {

    /** the interface's name, its hardware address (hex, ':'-separated, "" when none) and whether it is up */
    public static String getInfo(NetworkInterface networkInterface) throws Exception {
        StringBuilder mac = new StringBuilder();
        byte[] hw = networkInterface.getHardwareAddress();
        if (hw != null) {
            for (int i = 0; i < hw.length; i++) {
                mac.append(i == 0 ? "" : ":").append(String.format("%02x", hw[i] & 0xff));
            }
        }
        return networkInterface.getName() + " " + mac + (networkInterface.isUp() ? " up" : " down");
    }
}
