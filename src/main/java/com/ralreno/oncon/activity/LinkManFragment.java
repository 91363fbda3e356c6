/*
 * Shows the contact list in a RecyclerView with section headers, dividers and a side letter index,
 * kept in step with ContactManager3 through a listener registered on the class. onCreate registers
 * the listener and creates the manager. onViewCreated builds the friends list, wires the views,
 * then asks the manager to load. Each callback edits that same list, which the adapter and the
 * header decoration both hold, then re-sorts it, refreshes the adapter and recomputes the index
 * keys from it. onDestroy removes the listener and releases the manager.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.widget.SideIndexBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactManager3;
import unnamed.LinkManAdapter;
import unnamed.NavigationBarUtil;
import unnamed.SectionHeaderDecoration;

public class LinkManFragment extends Fragment implements View.OnClickListener,
        SideIndexBar.IndexChangeListener {

    /**
     * Created in onCreate and released in onDestroy; besides loading, it supplies the sort order
     * and the section keys used after every list change.
     */
    ContactManager3 dataManager;
    private View rootView;
    private RecyclerView recyclerView;
    private SideIndexBar sideIndexBar;
    private TextView overlayText;
    private LinearLayoutManager layoutManager;
    private LinkManAdapter friendAdapter;
    /**
     * The single list shared by the adapter and SectionHeaderDecoration; callbacks change it in
     * place so both see updates without being handed a new list.
     */
    private List<LinkManFriend> friends;
    private LinearLayout searchLayout;


    public static LinkManFragment newInstance() {
        LinkManFragment fragment = new LinkManFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered on ContactManager3 itself, not on dataManager, so it stays
        // reachable until onDestroy removes it.
        ContactManager3.addListener(listener);
        dataManager = new ContactManager3(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactManager3.removeListener(listener);
        dataManager.release();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cloning the inflater with a ContextThemeWrapper applies DefaultLinkManTheme to this
        // fragment's views only, not to the whole activity.
        inflater = inflater.cloneInContext(
                new ContextThemeWrapper(getActivity(), R.style.DefaultLinkManTheme)
        );
        rootView = inflater.inflate(R.layout.fragment_link_man, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before initViews, because the adapter and header decoration take the
        // friends reference when built; loading starts last so any callback finds a ready adapter.
        initData();
        initViews();
        // The list is not filled here; in this class it only changes through the listener
        // callbacks such as onFriendsLoaded.
        dataManager.loadFriends(false, false);
    }

    private void initData() {
        friends = new ArrayList<>();
    }

    private void initViews() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.lm_link_man_recyclerview);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that the RecyclerView's own size does not depend on its contents, so adapter
        // refreshes need not trigger a relayout of the parent.
        recyclerView.setHasFixedSize(true);

        // Always add the header decoration first so that anything else renders on TOP!
        recyclerView.addItemDecoration(new SectionHeaderDecoration(getActivity(), friends), 0);

        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.divider_linkman));
        recyclerView.addItemDecoration(divider);

        friendAdapter = new LinkManAdapter(getActivity(), friends);
        // The adapter is given the layout manager; onIndexChanged scrolls only through the
        // adapter, never through this view directly.
        friendAdapter.setLayoutManager(layoutManager);
        recyclerView.setAdapter(friendAdapter);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.lm_linkman_search);
        searchLayout.setOnClickListener(this);

        overlayText = (TextView) rootView.findViewById(R.id.lm_overlay);
        sideIndexBar = (SideIndexBar) rootView.findViewById(R.id.lm_side_index_bar);

        sideIndexBar.setNavigationBarHeight(NavigationBarUtil.getNavigationBarHeight(getActivity()));
        // setOverlayView returns the bar, allowing the chain; letter changes are reported back to
        // onIndexChanged.
        sideIndexBar
                .setOverlayView(overlayText)
                .setIndexChangeListener(this);

        rootView.findViewById(R.id.common_title_TV_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchAddLinkmanActivity.class);
                getContext().startActivity(intent);
            }
        });
        rootView.findViewById(R.id.common_title_TV_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity rather than just removing this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The search layout is the only view registered with this listener; the dialog goes into
        // the child fragment manager so it belongs to this fragment.
        if (id == R.id.lm_linkman_search){
            // 打开联系人搜索界面
             new LinkmanSearchDialog().show(getChildFragmentManager(), "LinkmanSearchDialog");
        }
    }

    // region Listener 回调处理
    ContactManager3.FriendListener listener = new ContactManager3.FriendListener() {
        // Entries match by mobile ignoring case, and a friend is added only when no entry has that
        // mobile, so a repeated add is ignored. Example: with "138..." already listed, adding
        // another "138..." changes nothing.
        @Override
        public void onFriendAdded(LinkManFriend friend) {
            if (friend == null) {
                return;
            }
            // The listener can fire while the fragment is not attached, so all list and view work
            // is skipped then.
            if (isAdded()) {
                LinkManFriend target = null;
                for (final LinkManFriend _friend : friends) {
                    if (_friend.mobile.equalsIgnoreCase(friend.mobile)) {
                        target = _friend;
                        break;
                    }
                }

                if (target == null) {
                    friends.add(friend);
                    // Re-sorting before recomputing sections keeps the headers and side index in
                    // the same order as the rows.
                    dataManager.sortFriends(friends);
                    friendAdapter.notifyDataSetChanged();
                    sideIndexBar.setIndexKeys(dataManager.getSections(friends));
                }
            }
        }

        @Override
        public void onFriendDeleted(LinkManFriend friend) {
            if (friend == null) {
                return;
            }
            if (isAdded()) {
                LinkManFriend target = null;
                for (final LinkManFriend _friend : friends) {
                    if (_friend.mobile.equalsIgnoreCase(friend.mobile)) {
                        target = _friend;
                        break;
                    }
                }
                if (target != null) {
                    friends.remove(target);
                    dataManager.sortFriends(friends);
                    friendAdapter.notifyDataSetChanged();
                    sideIndexBar.setIndexKeys(dataManager.getSections(friends));
                }
            }
        }

        @Override
        public void onFriendUpdated(LinkManFriend friend) {
            if (friend == null) {
                return;
            }
            if (isAdded()) {
                LinkManFriend target = null;
                for (final LinkManFriend _friend : friends) {
                    if (_friend.mobile.equalsIgnoreCase(friend.mobile)) {
                        target = _friend;
                        break;
                    }
                }
                if (target != null) {
                    target.remark = friend.remark;
                    target.pinyin = friend.pinyin;
                    dataManager.sortFriends(friends);
                    friendAdapter.notifyDataSetChanged();
                    sideIndexBar.setIndexKeys(dataManager.getSections(friends));
                }
            }
        }

        @Override
        public void onFriendsLoaded(List<LinkManFriend> friendList) {
            if (isAdded()) {
                if (friendList == null) {
                    return;
                }
                friends.clear();
                friends.addAll(friendList);
                dataManager.sortFriends(friends);
                friendAdapter.notifyDataSetChanged();
                sideIndexBar.setIndexKeys(dataManager.getSections(friends));
            }
        }
    };
    // endregion

    @Override
    public void onIndexChanged(String letter, int position) {
        // The position argument is not used; the adapter resolves where the letter's section
        // starts.
        friendAdapter.scrollToSection(letter);
    }
}
