package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The conference screen's controller: fetches the room's conference from the conference service into its ConfInfo
 * (id, publish address, members) and tells the screen; invites members (picked contacts, a live member into another's
 * place in the grid, a member not in the call again); puts the screen in the background while the call goes on.
 * The service calls run one after another off the main thread.
 */
public class ConfController {

    private final Activity activity;

    private final ConfPanelListener listener;

    private final ConfInfo conf;

    private final Handler main = new Handler(Looper.getMainLooper());

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public ConfController(Activity activity, ConfInfo conf) {
        this.activity = activity;
        this.listener = (ConfPanelListener) activity;
        this.conf = conf;
    }

    /** the call goes on; the screen goes to the back (the bubble brings it back) */
    public void minimize() {
        activity.moveTaskToBack(true);
    }

    /** contacts to invite; the picker comes back with launch 24 and them */
    public void addMembers() {
        activity.startActivity(new Intent(activity, ContactMsgCenterActivity.class).putExtra("launch", 24));
    }

    /** a member not in the call is called again */
    public void onMemberClick(ConfMember2 member) {
        if ("2".equals(member.status) && !member.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
            invite("", member.mobile);
        }
    }

    /** to takes from's place in the grid (and is called if not in the call) */
    public void handleInvite(String from, String to) {
        invite(from, to);
    }

    /** the picked contacts (mobile to name) are called into the conference */
    public void inviteMembers(HashMap<String, String> members) {
        if (members != null) {
            for (String mobile : members.keySet()) {
                invite("", mobile);
            }
        }
    }

    private void invite(final String from, final String to) {
        worker.execute(new Runnable() {
            public void run() {
                final ApiResult result = new ApiUrls(activity).inviteToConf(conf.roomId, from, to);
                if ("0".equals(result.getStatus())) {
                    refreshConf();
                } else {
                    main.post(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, R.string.conf_invite_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /** the conference as the service has it now; the screen hears when its members are in */
    public void refreshConf() {
        worker.execute(new Runnable() {
            public void run() {
                ApiResult result = new ApiUrls(activity).getConfInfo(conf.roomId);
                if (!"0".equals(result.getStatus())) {
                    return;
                }
                final JSONObject data = (JSONObject) result.getData();
                main.post(new Runnable() {
                    public void run() {
                        apply(data);
                    }
                });
            }
        });
    }

    private void apply(JSONObject data) {
        conf.confId = data.optString("conf_id");
        conf.pushUrl = data.optString("push_url");
        conf.members.clear();
        JSONArray members = data.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject m = members.optJSONObject(i);
            ConfMember2 member = new ConfMember2();
            member.mobile = m.optString("mobile");
            member.status = m.optString("status");
            member.playUrl = m.optString("play_url");
            conf.members.add(member);
        }
        listener.onMembersRefresh();
    }
}
