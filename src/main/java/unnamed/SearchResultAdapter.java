/*
 * ListView adapter for search results in which every row shares one layout, chosen by the viewType
 * passed to the constructor: -1 gives contact rows, 1 gives post rows and any other value gives
 * site rows. getView inflates the matching layout and caches a holder on first use, then sets
 * dividers and binds the item. Contact rows dispatch on the item's class (MemberData, FriendData,
 * SIXmppGroupInfo or PublicAccountData) to fill the name, subtitle and head image and to set a
 * click that dials or opens a chat screen. Post and site rows expect SearchItem and pass clicks to
 * AppSearchPresenter.openItem.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	/**
	 * Fixed for the adapter's lifetime; getItemViewType maps it to 0, 1 or 2, the same for every
	 * position.
	 */
	private int viewType = 0;
	/**
	 * When true, rows show the inner divider line and only the last row gets the bottom divider.
	 * When false, every row gets the bottom divider and no line.
	 */
	private boolean showDivider = true;
	private Context context;
	/**
	 * Raw list of mixed item classes, and its size is the row count. The caller's list object is
	 * stored, not copied, so later changes to it affect getCount and getView.
	 */
	private ArrayList items;

	private ContactActionHelper actionHelper;
	private AppSearchPresenter postClickHelper;

	/**
	 * Divider views common to all three layouts, so getView sets dividers through this base type
	 * before any type-specific cast.
	 */
	public static class ItemViewHolder {
		View topDivider;
		View bottomDivider;
		View dividerLine;
	}
	static class MemberViewHolder extends ItemViewHolder {
		HeadImageView headImage;
		TextView nameView;
		TextView deptView;
		TextView positionView;

	}
	/**
	 * Serves both post and site rows. titleView is only looked up for the site layout and stays
	 * null in post rows.
	 */
	static class PostViewHolder extends ItemViewHolder {
		TextView nameView;
		TextView timeView;
		TextView contentView;
		TextView titleView;
	}

	public SearchResultAdapter(Context context, ArrayList items, int viewType, boolean showDivider) {
		this.context = context;
		this.items = items;
		actionHelper = new ContactActionHelper(this.context);
		postClickHelper = new AppSearchPresenter(context);
		this.viewType = viewType;
		this.showDivider  = showDivider;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public int getItemViewType(int position) {
		if (-1 == viewType) {
			return 0;
		} else if (1 == viewType) {
			return 1;
		} else {
			return 2;
		}
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		ItemViewHolder holder;
		// New rows are inflated with a null parent, so the root's layout_* attributes are dropped.
		// The holder is stored as the view's tag so recycled rows skip the findViewById calls.
		if (convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_search_main_member_item, null);
				holder = new MemberViewHolder();

				MemberViewHolder sHolder = (MemberViewHolder) holder;
				sHolder.headImage = (HeadImageView) convertView.findViewById(R.id.search_head);
				sHolder.nameView = (TextView) convertView.findViewById(R.id.search_name);
				sHolder.deptView = (TextView) convertView.findViewById(R.id.search_dep);
				sHolder.positionView = (TextView) convertView.findViewById(R.id.search_position);

				holder.topDivider = convertView.findViewById(R.id.top_divider);
				holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
				holder.dividerLine = convertView.findViewById(R.id.divider_line);

				convertView.setTag(holder);
			} else if (1 == type) {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_search_main_post_item, null);
				holder = new PostViewHolder();

				PostViewHolder sHolder = (PostViewHolder) holder;
				sHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				sHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				sHolder.contentView = (TextView) convertView.findViewById(R.id.content);

				holder.topDivider = convertView.findViewById(R.id.top_divider);
				holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
				holder.dividerLine = convertView.findViewById(R.id.divider_line);

				convertView.setTag(holder);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.app_search_main_site_item, null);
				holder = new PostViewHolder();

				PostViewHolder sHolder = (PostViewHolder) holder;
				sHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				sHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				sHolder.contentView = (TextView) convertView.findViewById(R.id.content);
				sHolder.titleView = (TextView) convertView.findViewById(R.id.title);

				holder.topDivider = convertView.findViewById(R.id.top_divider);
				holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
				holder.dividerLine = convertView.findViewById(R.id.divider_line);

				convertView.setTag(holder);
			}
		} else {
			// Recycled views come from the adapter's single row type, so the tag holds the
			// matching holder subclass.
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Positions past the end of the list are only logged, and the view is returned without
		// binding.
		if (position < items.size()) {

			holder.topDivider.setVisibility(View.VISIBLE);
			if (showDivider) {
				holder.dividerLine.setVisibility(View.VISIBLE);
				// For example, with 4 items and showDivider on, positions 0 to 2 hide the bottom
				// divider and position 3 shows it.
				if (position == items.size() - 1) {
					holder.bottomDivider.setVisibility(View.VISIBLE);
				} else {
					holder.bottomDivider.setVisibility(View.GONE);
				}
			} else {
				holder.dividerLine.setVisibility(View.GONE);
				holder.bottomDivider.setVisibility(View.VISIBLE);
			}

			if (type == 0) {
				// Each branch below sets the text, the position view's visibility, the head image
				// and the click listener, because a recycled row may still hold another item's
				// values. An item of any other class is left with whatever the row showed before.
				if (items.get(position) instanceof MemberData) {
					final MemberData member = (MemberData) items.get(position);
					MemberViewHolder sHolder = (MemberViewHolder) holder;

					sHolder.nameView.setText(member.name);
					// An empty department or position clears the text so a recycled row shows
					// nothing stale.
					if (StringUtil.isEmpty(member.deptname)) {
						sHolder.deptView.setText("");
					} else {
						sHolder.deptView.setText(member.deptname);
					}
					sHolder.positionView.setVisibility(View.VISIBLE);
					if (StringUtil.isEmpty(member.position)) {
						sHolder.positionView.setText("");
					} else {
						sHolder.positionView.setText(member.position);
					}

					sHolder.headImage.setMobile(member.mobile);

					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Records the member by enter_code and empid before dialing the mobile
							// number.
							actionHelper.record(member.enter_code, member.empid);
							CallDialer.dial(context, member.mobile);
						}
					});
				} else if (items.get(position) instanceof FriendData) {
					final FriendData friend = (FriendData) items.get(position);
					MemberViewHolder sHolder = (MemberViewHolder) holder;

					sHolder.nameView.setText(friend.contactName);
					sHolder.deptView.setText("");
					sHolder.positionView.setVisibility(View.VISIBLE);
					// Friends have no department or position, so the mobile number fills the
					// position slot.
					sHolder.positionView.setText(friend.mobile);

					sHolder.headImage.setMobile(friend.mobile);

					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CallDialer.dial(context, friend.mobile);
						}
					});
				} else if (items.get(position) instanceof SIXmppGroupInfo) {
					final SIXmppGroupInfo groupInfo = (SIXmppGroupInfo) items.get(position);
					MemberViewHolder sHolder = (MemberViewHolder) holder;

					sHolder.nameView.setText(groupInfo.name);
					sHolder.deptView.setText("");
					// Groups and public accounts hide the position view; member and friend rows
					// make it visible again when they reuse this view.
					sHolder.positionView.setVisibility(View.GONE);
					sHolder.positionView.setText("");

					// The head image is built from the group id plus its full member list instead
					// of a mobile number.
					sHolder.headImage.setGroupMembers(groupInfo.groupid, groupInfo.getAllMembers());
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, IMGroupMessageListActivity.class);
							// The group chat screen gets the group id under the "data" extra.
							intent.putExtra("data", groupInfo.groupid);
							context.startActivity(intent);
						}
					});
				} else if (items.get(position) instanceof PublicAccountData) {
					final PublicAccountData account = (PublicAccountData) items.get(position);
					MemberViewHolder sHolder = (MemberViewHolder) holder;

					sHolder.nameView.setText(account.name);
					sHolder.deptView.setText("");
					sHolder.positionView.setVisibility(View.GONE);
					sHolder.positionView.setText("");

					// The account id is passed to setMobile as the head image key.
					sHolder.headImage.setMobile(account.id);

					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, IMMessageListActivity.class);
							// The chat screen receives the account id under "data" and the display
							// name under "key_contactinfo_name".
							intent.putExtra("data", account.id);
							intent.putExtra("key_contactinfo_name", account.name);
							context.startActivity(intent);
						}
					});
				}
			} else {
				// Post and site rows cast without checking, so an item that is not a SearchItem
				// throws ClassCastException.
				final SearchItem searchItem = (SearchItem) items.get(position);
				PostViewHolder sHolder = (PostViewHolder) holder;
				sHolder.nameView.setText(searchItem.userName);
				sHolder.timeView.setText(searchItem.createTime);

				// Post rows show the title in the content view, while site rows show title and
				// viewContent separately. Both go through Html.fromHtml, so markup in the text
				// renders as styled spans.
				if (1 == type) {
					sHolder.contentView.setText(Html.fromHtml(searchItem.title));
				} else if (2 == type) {
					sHolder.titleView.setText(Html.fromHtml(searchItem.title));
					sHolder.contentView.setText(Html.fromHtml(searchItem.viewContent));
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postClickHelper.openItem(searchItem);
					}
				});
			}
		} else {
			// The message comes from the invalid_index string resource.
			Log.d(context.getString(R.string.invalid_index));
		}
		return convertView;
	}
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 to 2, or ListView recycling breaks.
		return 3;
	}
}
