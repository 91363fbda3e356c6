/*
 * Horizontal strip of a conference's members, one item per entry in conf.members, showing a head
 * image, a name resolved from the mobile number and a status icon. setConf stores the conference
 * and creates the adapter once, and refreshMembers then redraws every item, so setConf must come
 * first. Taps are forwarded with the item position to itemClickListener when one is set.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.ConfInfo;
import unnamed.ConfMember2;
import unnamed.ConfNotifier;
import unnamed.ContactManager2;
import unnamed.ContactNameResolver;

public class MembersPannel extends RecyclerView {

    MemberAdapter adapter;

    ConfNotifier callHelper;

    ConfInfo conf;

    /**
     * Optional; while it is null, taps on items are ignored.
     */
    OnMemberClickListener itemClickListener;

    ContactNameResolver nameProvider;

    public static interface OnMemberClickListener {
        void onItemClick(View view, int position);
    }

    public MembersPannel(Context context) {
        super(context);
        initView();
    }

    public MembersPannel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MembersPannel(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        callHelper = new ConfNotifier(getContext());
        // Fetched once at creation and used in bindHolder to turn each mobile number into a
        // display name.
        nameProvider = ContactManager2.getInstance().getNameResolver();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.setLayoutManager(layoutManager);
    }

    public void setConf(ConfInfo conf) {
        this.conf = conf;
        // The adapter is created only on the first call. Later calls replace conf, and the
        // existing adapter reads the new one, but nothing is redrawn until refreshMembers.
        if (adapter == null) {
            adapter = new MemberAdapter();
            setAdapter(adapter);
        }
    }

    /**
     * Requires setConf first, since adapter is null until then.
     */
    public void refreshMembers() {
        adapter.notifyDataSetChanged();
    }

    class MemberAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MemberViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            HeadImageView headImage;
            TextView nameView;
            ImageView statusIcon;

            public MemberViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // getPosition gives the item's position at click time, which is the index into
                    // conf.members.
                    itemClickListener.onItemClick(v, getPosition());
                }
            }
        }

        public MemberViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.app_conf_members_pannel_item, parent, false);
            MemberViewHolder holder = new MemberViewHolder(itemView);
            holder.headImage = (HeadImageView) itemView.findViewById(R.id.head);
            holder.nameView = (TextView) itemView.findViewById(R.id.name);
            holder.statusIcon = (ImageView) itemView.findViewById(R.id.status);
            return holder;
        }

        /**
         * Binds by index into conf.members. The status icon shows only when status equals "2", and
         * "2".equals also handles a null status.
         */
        public void bindHolder(MemberViewHolder holder, int position) {
            ConfMember2 member = conf.members.get(position);
            String mobile = member.mobile;
            holder.headImage.setMobile(mobile);
            holder.nameView.setText(nameProvider.getName(mobile));
            if ("2".equals(member.status)) {
                holder.statusIcon.setVisibility(VISIBLE);
            } else {
                holder.statusIcon.setVisibility(GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Without a conf the list is empty; otherwise there is one item per member.
            return conf == null ? 0 : conf.members.size();
        }
    }
}
