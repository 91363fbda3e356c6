package com.ralreno.oncon.app.im.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageMoreBtnBar;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.oncon.data.db.MsgMoreFuncHelper;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.ContactManager2;
import unnamed.SearchPresenterStub;
import unnamed.ThreadTypeHolder;

/**
 * A chat with one account (extra "data"), in its plainest form: who it is with and how many messages are unread
 * (extra "unreadMsgCount"), the messages, the input bar and its "+" panel.
 */
public class IMMessageListActivity extends ChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra("data");
        setTitle(account);
        setContentView(R.layout.app_im_message_list);
        ((TextView) findViewById(R.id.im_unread)).setText(getString(R.string.im_unread_count, account,
                getIntent().getIntExtra("unreadMsgCount", 0)));
        String name = ContactManager2.getInstance().getNameResolver().getName(account);
        setupMoreBar(this, ThreadTypeHolder.ThreadKind.P2P, account, name, null);
        chat = new ChatController(this, SIXmppThreadInfo.Type.P2P, account, name);
    }

    /**
     * Hands the chat's input, input bar and call controller on to its "+" panel, which the "+" button shows and hides;
     * the panel is bound to the thread once the server's business functions are stored.
     */
    static void setupMoreBar(BaseActivity activity, final ThreadTypeHolder.ThreadKind kind, final String threadId,
                             final String name, final String roomType) {
        final IMMessageInputBar inputBar = (IMMessageInputBar) activity.findViewById(R.id.im_input_bar);
        final IMMessageMoreBtnBar moreBar = (IMMessageMoreBtnBar) activity.findViewById(R.id.im_more_bar);
        moreBar.setInputView(inputBar.input);
        moreBar.setInputBar(inputBar);
        moreBar.setName(name);
        moreBar.setSIPController(new SearchPresenterStub(activity));
        inputBar.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreBar.isShown()) {
                    moreBar.hide(true);
                } else {
                    moreBar.show2();
                }
            }
        });
        final ApiUrls api = new ApiUrls(activity);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ApiResult result = api.getChatFuncs();
                if ("0".equals(result.getStatus())) {
                    new MsgMoreFuncHelper(AccountData.getInstance().getUsername())
                            .saveAll((ArrayList<BizFuncData>) result.getData());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                moreBar.bind(kind, threadId, name, false, roomType);
            }
        }.execute();
    }
}
