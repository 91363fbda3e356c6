/*
 * Searches for users through ContactManager3.searchFriends when the keyboard's search action
 * fires, and lists each result as its remark and mobile. Tapping a row opens AddLinkmanActivity in
 * "add" mode with that LinkManFriend, under request code 1001. When that screen answers RESULT_OK,
 * this one finishes too. found and the adapter are refilled together on every result, so a row's
 * position indexes found.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LinkManFriend;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactManager3;

/**
 * Finds the app's users by mobile or name on the server (the keyboard's search action) and adds a found one as a
 * friend through AddLinkmanActivity.
 */
public class SearchAddLinkmanActivity extends BaseActivity {

    /**
     * Parallel to the adapter's rows; it must change in step with them so that position lookups
     * stay correct.
     */
    private final List<LinkManFriend> found = new ArrayList<LinkManFriend>();

    private ArrayAdapter<String> adapter;

    private ContactManager3 linkmanStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_add_linkman);
        linkmanStore = new ContactManager3(this);
        adapter = new ArrayAdapter<String>(this, R.layout.item_mobile);
        ListView list = (ListView) findViewById(R.id.search_add_result);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchAddLinkmanActivity.this, AddLinkmanActivity.class);
                intent.putExtra("mode", "add");
                intent.putExtra("data", found.get(position));
                startActivityForResult(intent, 1001);
            }
        });
        final EditText keyword = (EditText) findViewById(R.id.search_add_keyword);
        keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so their default handling still runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // The trimmed keyword is passed as it is, even when empty; each result replaces
                // the previous list rather than adding to it.
                linkmanStore.searchFriends(keyword.getText().toString().trim(),
                        new ContactManager3.FriendsResultCallback() {
                            @Override
                            public void onSearchResult(List<LinkManFriend> friends) {
                                found.clear();
                                adapter.clear();
                                // A null result clears the list, just as an empty match would.
                                if (friends != null) {
                                    found.addAll(friends);
                                    for (LinkManFriend friend : friends) {
                                        adapter.add(friend.remark + "  " + friend.mobile);
                                    }
                                }
                            }
                        });
                // Returning true consumes the search action.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add, or any other result code, keeps this screen and its results for another
        // try.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title bar's left text acts as back.
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
