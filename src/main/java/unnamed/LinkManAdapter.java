/*
 * Binds each LinkManFriend of the list to a row inflated from item_link_man: the head view is
 * given the mobile, the name line shows the remark, and the mobile line shows the mobile.
 * scrollToSection works through the LinearLayoutManager handed in by setLayoutManager, so that
 * call has to come first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.LinkmanDetailActivity;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/**
 * The rows of a friend list (head, name, mobile); a tap opens the friend's detail screen. It shows the caller's list
 * itself, so the caller changes that list and notifies.
 */
public class LinkManAdapter extends RecyclerView.Adapter<LinkManAdapter.Holder> {

    /**
     * Looks up the three child views once when the row is created, so binding a recycled row only
     * sets their contents.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final HeadImageView head;
        final TextView name;
        final TextView mobile;

        Holder(View view) {
            super(view);
            head = (HeadImageView) view.findViewById(R.id.lm_item_head);
            name = (TextView) view.findViewById(R.id.lm_item_name);
            mobile = (TextView) view.findViewById(R.id.lm_item_mobile);
        }
    }

    private final Context context;

    private final List<LinkManFriend> friends;

    /**
     * Stays null until setLayoutManager is called, and scrollToSection uses it without checking.
     */
    private LinearLayoutManager layoutManager;

    public LinkManAdapter(Context context, List<LinkManFriend> friends) {
        this.context = context;
        this.friends = friends;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** scrolls the list so that the first friend of section is at the top */
    public void scrollToSection(String section) {
        // Linear scan from the start, so the first friend whose section matches wins, and with no
        // match the list does not move. Offset 0 puts that row at the top edge.
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getSection().equals(section)) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_link_man, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LinkManFriend friend = friends.get(position);
        holder.head.setMobile(friend.mobile);
        holder.name.setText(friend.remark);
        holder.mobile.setText(friend.mobile);
        // The listener is set again on every bind because holders are reused. It captures this
        // position's friend, so a recycled row opens the friend it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LinkmanDetailActivity.class);
                intent.putExtra("data", friend);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
