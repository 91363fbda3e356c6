/*
 * Lists the users who grabbed a packet, one row each. A row shows the avatar by phone, the contact
 * name, time and amount, plus markers for the current account's own row and for the luckiest
 * grabber.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadRoundImageView;

import java.util.ArrayList;

public class PayUserAdapter extends BaseAdapter {

	public PayUserAdapter(Context context, ArrayList<PayUserInfo> payUsers) {
		this.context = context;
		this.payUsers = payUsers;
	}

	@Override
	public int getCount() {
		return payUsers == null ? 0 : payUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return payUsers == null ? null : payUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_luckypacket_payusers_item, null);
			holder = new ViewHolder();
			holder.head = (HeadRoundImageView) convertView.findViewById(R.id.head);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.moneyView = (TextView) convertView.findViewById(R.id.money);
			holder.recordView = (ImageView) convertView.findViewById(R.id.record);
			holder.mostLuckyView = (LinearLayout) convertView.findViewById(R.id.mostLucky);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each visibility below is set in both branches, because a recycled row may still show the
		// markers of the user it held before.
		PayUserInfo payUser = payUsers.get(position);
		holder.head.setMobile(payUser.phone);
		// 设置记录
		if (AccountData.getInstance().getBindphonenumber().equals(payUser.phone)) {
			// Shown only on the row whose phone equals the account's bound phone. INVISIBLE keeps
			// the row's layout unchanged when the marker is hidden.
			holder.recordView.setVisibility(View.VISIBLE);
		} else {
			holder.recordView.setVisibility(View.INVISIBLE);
		}

		final String contactId = payUser.phone;
		// The displayed name comes from the contact name resolver, looked up by phone, not from
		// the packet data.
		final String contactName = ContactManager2.getInstance().getNameResolver().getName(contactId);
		holder.nameView.setText(contactName);
		holder.timeView.setText(payUser.time);
		// The money text joins the amount, the yuan string and the received string; for example,
		// amount "1.50" gives 1.50 followed by both strings.
		holder.moneyView
				.setText(payUser.amount + context.getString(R.string.luckypacket_yuan) + context.getString(R.string.transfer_has_received2));

		if (payUser.mostLucky) {
			holder.mostLuckyView.setVisibility(View.VISIBLE);
		} else {
			holder.mostLuckyView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	Context context;
	ArrayList<PayUserInfo> payUsers;

	static class ViewHolder {
		HeadRoundImageView head;
		TextView nameView;
		TextView timeView;
		TextView moneyView;
		ImageView recordView;
		LinearLayout mostLuckyView;
	}
}
