/*
 * Serializable holder for a packet sender's phone and name.
 */
package unnamed;

import java.io.Serializable;

public class PacketSender implements Serializable {
	
	public PacketSender() {
	}

	public String phone;
	public String name;

}
