/*
 * Groups lucky packets under a code and name; the list starts empty.
 */
package unnamed;

import java.util.ArrayList;

public class PacketGroup {
	public String code;
	public String name;

	public ArrayList<LuckyPacket> packets = new ArrayList<LuckyPacket>();

}
