/*
 * Shows one contact passed as the serializable "data" extra: its name, a one-number phone list, a
 * head image and an icon that marks or unmarks it as a top contact. onCreate sets up helpers,
 * inflates and binds views, then loadFriend fills them and updateTopContactIcon derives
 * isTopContact from whether ContactManager3 finds records for the mobile. Tapping the icon deletes
 * or adds the record and broadcasts "ONCON_TOPCONTACT_CHANGEED" on success. Head bitmap loads
 * reach the head view through a WeakHandler, and an edit result under request 1001 updates the
 * shown remark.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BroadcastHelper;
import unnamed.ContactManager3;
import unnamed.ContactPresenterCallbacks;
import unnamed.DataCleaner;
import unnamed.FriendCircleService;
import unnamed.MobileListAdapter;
import unnamed.NetworkUtil;
import unnamed.SearchPresenterStub;
import unnamed.StringUtil;

public class LinkmanDetailActivity extends BaseActivity implements
        HeadBitmapData.LoadHeadBitmapCallback {

    private TitleView titleView;
    private HeadImageView headImage;
    private TextView nameText;
    private TextView chatOrInviteText;
    private ListView mobileList;
    private ImageView topContactIcon;
    private ImageView editIcon;
    MobileListAdapter listAdapter;
    boolean fromChat;

    /**
     * Chooses in onClick whether the icon deletes or adds; set by updateTopContactIcon and by the
     * toggle callbacks on success.
     */
    private boolean isTopContact;

    ContactManager3 linkmanStore;
    FriendCircleService contactPresenter;
    SearchPresenterStub linkmanController;
    NetworkUtil chatHelper;
    AlertDialog.Builder dialogBuilder;
    /**
     * Read from the intent; its id is replaced after a successful add and its remark after an edit
     * returns.
     */
    private LinkManFriend friend;

    /**
     * Built while the activity is constructed on the main thread, so the handler runs its messages
     * on the main looper.
     */
    private WeakHandler uiHandler = new WeakHandler(this);

    /**
     * Static with a weak reference so a queued message does not keep a destroyed activity alive;
     * messages arriving after collection are dropped.
     */
    static class WeakHandler extends Handler {
        WeakReference<LinkmanDetailActivity> activityRef;

        WeakHandler(LinkmanDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LinkmanDetailActivity linkmanDetail = activityRef.get();
            if (linkmanDetail == null) {
                return;
            }
            // Message 0 is the only one sent, from headBitmapLoaded; it reapplies the mobile to
            // the head view on the main thread.
            if (msg.what == 0) {
                linkmanDetail.headImage.setMobile(linkmanDetail.friend.mobile);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helpers come first because loadFriend needs linkmanStore, and views are bound only after
        // setContentView so findViewById can find them.
        initHelpers();
        setContentView(R.layout.activity_linkman_detail);
        initViews();
        loadFriend();
        initExtras();
    }

    public void initHelpers() {
        linkmanStore = new ContactManager3(this);
        linkmanController = new SearchPresenterStub(this);
        chatHelper = new NetworkUtil(this);
        // The anonymous callback overrides nothing, so no presenter events are handled here.
        contactPresenter = new FriendCircleService(this, new ContactPresenterCallbacks.Callback() {});
    }

    public void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        headImage = (HeadImageView) findViewById(R.id.detail_headpic);
        nameText = (TextView) findViewById(R.id.detail_name);
        chatOrInviteText = (TextView) findViewById(R.id.friend_detail_TV_ChatOrInvite);
        mobileList = (ListView) findViewById(R.id.friend_detail_LV_mobile);
        topContactIcon = (ImageView) findViewById(R.id.friend_detail_add_Top_contact);
        editIcon = (ImageView) findViewById(R.id.detail_edit);
        if (!AppConstants.SHOW_TOP_CONTACT) {
            topContactIcon.setVisibility(View.GONE);
        }
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.sip_status_invalid);
        dialogBuilder.setCancelable(true);

    }

    public void loadFriend() {

        // The extra under "data" must hold a LinkManFriend; every later step reads its fields.
        friend = (LinkManFriend) getIntent().getSerializableExtra("data");
        nameText.setText(friend.remark);
        // The phone list and head image are set only for a non-empty mobile; the list then holds
        // exactly that one number in detail mode.
        if (!StringUtil.isEmpty(friend.mobile)) {
            List<String> plist = new ArrayList<String>();
            plist.add(friend.mobile);
            listAdapter = new MobileListAdapter(this, plist, friend.remark);
            listAdapter.setDetailMode(true);
            mobileList.setAdapter(listAdapter);
            headImage.setMobile(friend.mobile);
            // Passing this makes the result arrive in headBitmapLoaded, which hands off to
            // uiHandler so the view is touched on the main thread.
            HeadBitmapData.getInstance().loadHeadBitmap(friend.mobile, true, this);
        }
        updateTopContactIcon(friend.mobile);
    }

    /**
     * The argument is only compared with "0": "0" deletes the record by friend.id, anything else
     * adds one from mobile and remark. On success both paths update the icon, isTopContact, toast
     * and broadcast; on failure only a toast is shown and the state stays.
     */
    private void toggleTopContact(String mobile) {

        if ("0".equals(mobile)) {
            linkmanStore.deleteFriend(friend.id, new ContactManager3.DeleteCallback() {
                @Override
                public void onDeleteFinished(boolean success) {
                    if (success) {
                        topContactIcon.setImageResource(R.drawable.contact_add);
                        isTopContact = false;
                        toastToMessage(R.string.cancel_top_contact_success);
                        Intent intent = new Intent("ONCON_TOPCONTACT_CHANGEED");
                        BroadcastHelper.sendBroadcast(MyApplication.getInstance(), intent);
                    } else {
                        toastToMessage(R.string.fail);
                    }
                }
            });
        } else {
            linkmanStore.addFriend(friend.mobile, friend.remark, new ContactManager3.AddCallback() {
                @Override
                public void onAddFinished(boolean success) {
                    if (success) {
                        // the server keeps the friend under a new key; a later removal names it
                        friend.id = linkmanStore.findFriendByMobile(friend.mobile).id;
                        topContactIcon.setImageResource(R.drawable.contact_cancel);
                        isTopContact = true;
                        toastToMessage(R.string.set_top_contact_success);
                        Intent intent = new Intent("ONCON_TOPCONTACT_CHANGEED");
                        BroadcastHelper.sendBroadcast(MyApplication.getInstance(), intent);
                    } else {
                        toastToMessage(R.string.fail);
                    }
                }
            });
        }
    }

    /**
     * isTopContact is true only for a non-null, non-empty result; for example one matching record
     * shows the cancel icon and none shows the add icon.
     */
    private void updateTopContactIcon(String mobile) {
        List<LinkManFriend> friends = linkmanStore.findFriends(mobile);
        isTopContact = friends != null && friends.size() != 0;
        topContactIcon.setVisibility(View.VISIBLE);
        if (isTopContact) {
            topContactIcon.setImageResource(R.drawable.contact_cancel);
        } else {
            topContactIcon.setImageResource(R.drawable.contact_add);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.common_title_TV_left) {
            //如果是从聊天跳转过来,直接跳转到主页
            if (!fromChat) {
                finish();
            } else {
                // In this branch the main screen is started and this activity is not finished.
                startActivity(BroadcastHelper.createMainIntent(this));
            }
        } else if (i == R.id.common_title_TV_right) {

        } else if (i == R.id.friend_detail_TV_ChatOrInvite) {
            // The chat screen is keyed by the mobile, with the remark as display name.
            Intent intent = new Intent(LinkmanDetailActivity.this,
                    IMMessageListActivity.class);
            intent.putExtra("data", friend.mobile);
            intent.putExtra("key_contactinfo_name", friend.remark);
            startActivity(intent);
        } else if (i == R.id.detail_headpic) {
            Intent intent = new Intent(this, HeadBigActivity.class);
            intent.putExtra("data", friend.mobile);
            PersonInfoData person = new PersonInfoData();
            person.mobile = friend.mobile;
            intent.putExtra("person", person);
            startActivity(intent);
            // Must follow startActivity so the slide animations apply to that transition.
            overridePendingTransition(R.anim.slide_in_left_top, R.anim.slide_out_left);

        } else if (i == R.id.friend_detail_add_Top_contact) {
            // Maps the current state to the toggle flag: "0" removes the top contact, "1" adds it.
            if (isTopContact) {
                toggleTopContact("0");
            } else {
                toggleTopContact("1");
            }
        } else if (i == R.id.detail_edit) {
            Intent intent = new Intent(this, AddLinkmanActivity.class);
            intent.putExtra("mode", "edit");
            intent.putExtra("data", friend);
            // The request code 1001 is what onActivityResult checks before reading the new remark.
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void headBitmapLoaded(String s, Bitmap bitmap) {
        Message msg = new Message();
        msg.what = 0;
        uiHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCleaner.clear();
    }

    public void initExtras() {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1001 is used; the returned "remark" replaces the in-memory
        // remark and the shown name, and is not saved from here.
        if ( resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                String remark = data.getStringExtra("remark");
                friend.remark = remark;
                nameText.setText(friend.remark);
            }
        }
    }
}
