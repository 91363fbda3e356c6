/*
 * Serializable model of a lucky packet or transfer, holding its type, status, amounts, sender,
 * owner and the users who already grabbed it. canGrab decides whether the packet may be grabbed.
 * It combines the status, the sender, the payer list and the recipient phone list with the phone
 * bound to the current account. getTypeName picks a localized label from kind and packetType.
 */
package unnamed;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 交易详情
 * 
 */
public class LuckyPacket implements Serializable {
	/**
	 * Values compared against kind.
	 */
	public static String TYPE_NORMAL = "1";
	public static String TYPE_SPECIAL = "2";
	public static String TYPE_PERSON = "4";

	/**
	 * Values compared against packetType.
	 */
	public static String TYPE_OPEN = "0";
	public static String TYPE_RANDOM = "1";

	public LuckyPacket() {
	}

	public JSONArray getPhoneJsonArray() {
		JSONArray ja = new JSONArray();
		for (String phone : phoneList) {
			ja.put(phone);
		}
		return ja;
	}

	/**
	 * Checks run in order, and the first match refuses: a closed or expired status; the packet's
	 * bindedPhone equal to its sender; the account already among payUsers; a random-type special
	 * packet whose phone list lacks the account; or an open-type packet owned by the account.
	 */
	public boolean canGrab() {
		if (STATUS_CLOSED.equals(status) || STATUS_EXPIRED.equals(status)) {// 已关闭或者已结束
			return false;
		}
		if (bindedPhone.equals(sendPhone)) {// 自己发的
			return false;
		}

		if (isUserInPayUsers()) {// 已抢过
			return false;
		}

		if (TYPE_RANDOM.equals(packetType) && TYPE_SPECIAL.equals(kind) && !isPhoneInList()) {// 拼手气专属，号码不在列表
			return false;
		}

		if (TYPE_OPEN.equals(packetType) && AccountData.getInstance().getBindphonenumber().equals(ownerPhone)) {// 定额普通，源账号不允许领取
			return false;
		}

		return true;
	}

	public boolean isUserInPayUsers() {
		for (PayUserInfo payUserInfo : payUsers) {
			if (AccountData.getInstance().getBindphonenumber().equals(payUserInfo.phone)) {
				return true;
			}
		}

		return false;
	}

	public boolean isPhoneInList() {
		for (String phone : phoneList) {
			if (AccountData.getInstance().getBindphonenumber().equals(phone)) {
				return true;
			}
		}

		return false;
	}

	public String getTypeName() {
		// Order matters because kind 4 is tested first and packetType 0 before kind 2. For
		// example, kind "2" with packetType "0" gets the person-packet label, not the special one.
		if (TYPE_PERSON.equals(kind)) {
			return MyApplication.getInstance().getString(R.string.transfer_person);
		} else if ("0".equals(packetType)) {
			return MyApplication.getInstance().getString(R.string.luckypacket_person);
		} else if (TYPE_SPECIAL.equals(kind)) {
			return MyApplication.getInstance().getString(R.string.luckypacket_special);
		} else {
			return MyApplication.getInstance().getString(R.string.luckypacket_lucky);
		}
	}

	public String id;
	public String packetType;// 类型：定额，手气
	public String kind;// 方式：普通，拼手气，专属，个人转账
	public String remark;// 备注
	public String amount;// 金额
	public String createTime;
	public String status;// 0 待支付，1 已支付，3 已关闭，4 已结束

	public String sendPhone;
	public String sendName;
	public ArrayList<String> phoneList = new ArrayList<String>();
	public String count;

	public ArrayList<PayUserInfo> payUsers = new ArrayList<PayUserInfo>();

	public String blessing;// 祝福

	public String grabTime;// 抢（领取时间）
	public String remainAmount;// 剩余金额

	public String code;
	public String message;

	public String bindedPhone;
	public String ownerAvatar;
	public String ownerPhone;
	public String ownerName;

	public String sendTime;// 别人发
	public String sendAvatar;// 别人的

	public PacketSender sender = new PacketSender();

	public String shareUrl;

	public static String CHANNEL_ALIPAY = "ALIPAY";
	public static String CHANNEL_ZLPAY = "ZLPAY";

	public static String STATUS_PENDING = "0";
	public static String STATUS_OPENED = "1";
	public static String STATUS_CLOSED = "3";
	public static String STATUS_EXPIRED = "4";

	public String totalAmount;// 总金额
	public String orderId;// 订单号
	public String payChannel;// 支付途径

}
