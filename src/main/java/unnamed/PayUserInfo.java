/*
 * Serializable record of one grabber: phone, amount, time, avatar, and whether they were luckiest,
 * which defaults to false.
 */
package unnamed;

import java.io.Serializable;

/**
 * 抢到红包的人
 * 
 */
public class PayUserInfo implements Serializable {

	public PayUserInfo() {
	}

	public String phone;
	public String amount;
	public String time;
	public String avatar;
	public boolean mostLucky = false;

}
