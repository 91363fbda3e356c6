/*
 * Supplies the indexed list's two row kinds, index titles from the title layout and members from
 * the member item layout, both wrapped in one holder type whose views are looked up once per
 * created row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

/**
 * The rows of the conference's live members in the indexed list: a letter title, or a member's head and name.
 */
public class ConfMemberAdapter extends cpk<ConfMember> {

    private final LayoutInflater inflater;

    public ConfMemberAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * One holder serves both row kinds; title binding reads only name, and content binding reads
     * name and head.
     */
    static class Holder extends RecyclerView.ViewHolder {

        TextView name;

        HeadImageView head;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.member_name);
            head = (HeadImageView) itemView.findViewById(R.id.member_head);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.app_conf_live_list_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.group_member_list_item, parent, false));
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((Holder) holder).name.setText(indexTitle);
    }

    /**
     * The head view is given only the member's mobile, not the name or any stream address.
     */
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ConfMember entity) {
        ((Holder) holder).name.setText(entity.name);
        ((Holder) holder).head.setMobile(entity.mobile);
    }
}
