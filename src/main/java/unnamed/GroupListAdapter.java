/*
 * Builds each group row from the list entry, but prefers the copy the IM store returns for the
 * same groupid. That way the name and the head count follow updates that the list's own objects do
 * not carry.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;

import java.util.ArrayList;

/**
 * The rows of the group list: each group's name and how many people are in it, as the IM store holds them now.
 */
public class GroupListAdapter extends BaseAdapter {

    private final Context context;

    private final ArrayList<SIXmppGroupInfo> groups;

    public GroupListAdapter(Context context, ArrayList<SIXmppGroupInfo> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_im_group_list_item, parent, false);
        // A group with no name shows its groupid instead.
        SIXmppGroupInfo group = groups.get(position);
        // Looked up on every bind, so a row shows the store's latest owners and members; when the
        // store has no such group, the list's entry is used as it is.
        SIXmppGroupInfo stored = IMDataDB.getInstance().getGroupById(group.groupid);
        group = stored == null ? group : stored;
        // Owners and members are counted together, a null list counting as zero; for example, 1
        // owner and 4 members show 5.
        int count = (group.owners == null ? 0 : group.owners.size()) + (group.members == null ? 0 : group.members.size());
        ((TextView) view.findViewById(R.id.group_name)).setText(group.name == null ? group.groupid : group.name);
        ((TextView) view.findViewById(R.id.group_count)).setText(context.getString(R.string.group_member_count, count));
        return view;
    }
}
