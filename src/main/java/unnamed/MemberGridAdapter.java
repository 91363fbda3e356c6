/*
 * Fills a grid with meeting members followed by one trailing "add" cell, which is dropped once
 * there are 20 members. Each member cell shows an avatar keyed by mobile number and a name looked
 * up through the contact name resolver. Every member except the one whose mobile matches the
 * account's bound phone number gets a delete button. Deleting removes the member from the list
 * passed in and refreshes the grid.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

public class MemberGridAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * The caller's own list; deletions here change it directly.
     */
    private List<MeetingMember> members;

    private ContactNameResolver nameResolver;

    public MemberGridAdapter(Context context, List<MeetingMember> members) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.members = members;
        nameResolver = ContactManager2.getInstance()
                .getNameResolver();
    }

    @Override
    public int getCount() {
        // Example: 3 members give 4 cells, positions 0 to 2 for members and 3 for "add"; 20
        // members give 20 cells and no add cell; a null list gives 0.
        int count = 0;
        if (members != null) {
            count = members.size();
            // extra "add" cell while fewer than 20 members
            if (count < 20) {
                count = count + 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item object; cells are bound by position in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_meeting_member_item,
            null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(param);
            holder.avatar = (HeadImageView) convertView.findViewById(
                    R.id.head);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.deleteButton = (ImageView) convertView.findViewById(
                    R.id.delmem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)
                    convertView.getTag();
        }

        // Only the trailing cell can reach this position, because getCount adds at most one beyond
        // the list size.
        if (position == members.size()) {
            Glide.with(
                    MyApplication.getInstance())
                    .load(
                            R.drawable.
                                    icon_add).into(holder.avatar);
            holder.nameView.setText("");
            // Hidden explicitly because a recycled view may still show the delete button from a
            // member cell.
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            //初始化member
            final MeetingMember member = members.get(position);
            holder.avatar.setMobile(member.mobile);
            holder.nameView.setText(nameResolver.getName(member.mobile));
            //删除按钮显示控制
            String admin = AccountData.getInstance()
                    .getBindphonenumber();
            // Compares against the account's bound phone number, so the account owner can never be
            // removed from this grid.
            if (admin.equals(member.mobile)) {
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            //删除按钮点击事件
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    members.remove(member);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    class ViewHolder {

        public HeadImageView avatar;
        public ImageView deleteButton;
        public TextView nameView;
    }
}
