/*
 * Shows conference members in a RecyclerView and narrows them by typed text. setMembers needs the
 * view created by onCreateView and builds a fresh MemberAdapter over a copy of the list.
 * filterMembers runs that adapter's Filter, which scans the full member list, publishes the
 * matches into the adapter's visible list, and shows or hides the no-result label. A tap on a row
 * reads the member at the row's current adapter position.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfMember;

/**
 * Lists conference members for search; a tapped member opens the conference with it, as the host
 * activity's list does.
 */
public class SearchLiveListFragment extends Fragment {

    private RecyclerView recyclerView;

    private MemberAdapter adapter;

    /**
     * Full, unfiltered list given to setMembers. The filter always scans this list rather than the
     * visible subset, so both narrowing and widening the text work from the complete set.
     */
    private List<ConfMember> members;

    private TextView emptyView;

    /**
     * Set in onAttach. The click handler casts it to ConfLiveListActivity, so the fragment must be
     * hosted by that activity.
     */
    private Context context;

    /**
     * Holds the latest filter text, already lowercased. It is applied each time setMembers creates
     * the adapter.
     */
    private String pendingFilter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_contact,container,false);

        emptyView = (TextView)view.findViewById(R.id.tv_no_result);

        recyclerView = (RecyclerView)view.findViewById(R.id.recy);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Must run after onCreateView, because it uses recyclerView. Each call replaces the adapter,
     * which copies the list, and with it the adapter's cached Filter.
     */
    public void setMembers(List<ConfMember>members){
        this.members = members;
        adapter = new MemberAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // If filterMembers was called before any list existed, its text was only stored, and it
        // takes effect here.
        if(pendingFilter!=null){
            adapter.getFilter().filter(pendingFilter);
        }
    }

    /**
     * filter must not be null, since it is lowercased first. With no members yet, or with empty
     * text, the text is only stored. Empty text does not re-run the filter here, but when
     * setMembers reapplies it, it matches every member, because any searchKey starts with an empty
     * string.
     */
    public void filterMembers(String filter){
        pendingFilter = filter.toLowerCase();
        if(members!=null && !TextUtils.isEmpty(filter)){
            adapter.getFilter().filter(pendingFilter);
        }
    }

    /**
     * Shows visibleMembers, which starts as a copy of the fragment's members and is replaced by
     * each filter result.
     */
    class MemberAdapter extends RecyclerView.Adapter implements Filterable{

        private List<ConfMember> visibleMembers = new ArrayList<>();

        private Filter filter;

        /**
         * Throws if members is null, so members must be assigned before the adapter is built, as
         * setMembers does.
         */
        public MemberAdapter(){
            visibleMembers.clear();
            visibleMembers.addAll(SearchLiveListFragment.this.members);
        }

        public MemberViewHolder onCreateMemberHolder(ViewGroup parent, int viewType) {
            final MemberViewHolder holder = new MemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.group_member_list_item,parent,false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs when a row is tapped while the adapter's data is
                    // changing, for example between notifyDataSetChanged and the next layout; such
                    // a tap is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String mobile = visibleMembers.get(position).mobile;
                    // The name comes from the row's label, which onBindMemberHolder set from the
                    // same member. For a member named Li, memberName becomes "@Li " with a
                    // trailing space.
                    String name = ((TextView)v.findViewById(R.id.member_name)).getText().toString();
                    AtData atData = new AtData();
                    atData.membermobile = mobile;
                    atData.memberName = "@" + name + " ";
                    // The host is the ConfLiveListActivity: like its list, a pick opens ConfActivity
                    // with the host's "from" and the member as "to", and then the host closes.
                    Intent intentContact = new Intent();
                    intentContact.putExtra("atData", atData);
                    intentContact.setClass(context, ConfActivity.class).putExtra("from", ((ConfLiveListActivity) context).from).putExtra("to", mobile);
                    context.startActivity(intentContact);
                    ((ConfLiveListActivity)context).finish();
                }
            });
            return holder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateMemberHolder(parent,viewType);
        }

        @Override
        public int getItemCount() {
            return visibleMembers.size();
        }

        public void onBindMemberHolder(MemberViewHolder holder, int position){
            holder.nameView.setText(visibleMembers.get(position).name);
            holder.headView.setMobile(visibleMembers.get(position).mobile);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindMemberHolder((MemberViewHolder)holder,position);
        }

        class MemberViewHolder extends RecyclerView.ViewHolder{

            private TextView nameView;

            private HeadImageView headView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.member_name);
                headView = (HeadImageView)itemView.findViewById(R.id.member_head);
            }
        }


        /**
         * Built once per adapter and reused afterwards. Android's Filter runs performFiltering on
         * a worker thread and publishResults on the main thread, so only publishResults touches
         * the views and visibleMembers.
         */
        @Override
        public Filter getFilter() {
            if (filter != null) {
                return filter;
            }
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<ConfMember> filterMembers = new ArrayList<ConfMember>();
                    for (ConfMember member : members) {
                        // searchKey is matched by prefix against the lowercased constraint. name
                        // is lowercased too and matched by substring.
                        if (member.searchKey.startsWith(constraint.toString()) || member.name.toLowerCase().contains(constraint)) {
                            filterMembers.add(member);
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.count = filterMembers.size();
                    filterResults.values = filterMembers;

                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The cast holds because performFiltering always stores an ArrayList in
                    // values.
                    ArrayList<ConfMember> visible = (ArrayList<ConfMember>) results.values;
                    visibleMembers.clear();
                    visibleMembers.addAll(visible);
                    // INVISIBLE rather than GONE keeps the label's space in the layout while
                    // results exist.
                    if(results.count==0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    notifyDataSetChanged();
                }
            };
            return filter;
        }
    }


}
