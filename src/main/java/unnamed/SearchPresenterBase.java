package unnamed;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.app.im.ui.VideoCallActivity;
import com.ralreno.oncon.app.sip.ui.IncallActivity;

import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * The call controller (SearchPresenterStub) of the screens that can call a person or a group: SIP calls to a phone
 * number, video conferences and voice conferences in a group's room ("2*room" video, "3*room" voice), intercom in a
 * chat ("1*id"); the SIP user names that can move to a phone call.
 */
public class SearchPresenterBase {

    protected Context context;

    public SearchPresenterBase(Context context) {
        this.context = context;
    }

    /** a plain phone number: not a room, an intercom or another service's number */
    public boolean canSwitchToPhone(String username) {
        return !TextUtils.isEmpty(username) && username.indexOf('*') < 0
                && PhoneNumberUtils.isGlobalPhoneNumber(username);
    }

    /** a voice call to the person, or the group's voice conference */
    public void startSipCall(String name, String id) {
        if (ContactManager2.getInstance().getGroup(id) != null) {
            joinConference(name, id, CallRecord.CallMediaType.VOICE);
        } else {
            call(name, id, false);
        }
    }

    /** a video call to the person, or the group's video conference */
    public void startVideoConf(String name, String id) {
        if (ContactManager2.getInstance().getGroup(id) != null) {
            joinConference(name, id, CallRecord.CallMediaType.VIDEO);
        } else {
            call(name, id, true);
        }
    }

    /** talks to the chat (a person or a group) on the intercom */
    public void startIntercom(String name, String id, ThreadTypeHolder.ThreadKind threadType) {
        if (idle()) {
            CallManager.getInstance().newOutgoingCall("1*" + id, name);
            context.startActivity(new Intent(context, IMIntercomActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** into the room's conference: its call placed unless it runs already, then the conference screen */
    public void joinConference(String name, String roomId, CallRecord.CallMediaType type) {
        Core core = CallManager.getCore();
        Call current = core == null ? null : core.getCurrentCall();
        if (current == null || current.getRemoteAddress().getUsername().indexOf(roomId) < 0) {
            if (!idle()) {
                return;
            }
            String prefix = type == CallRecord.CallMediaType.VIDEO ? "2*" : "3*";
            CallManager.getInstance().newOutgoingCall(prefix + roomId, name);
        }
        Intent intent = new Intent(context.getString(R.string.action_conf));
        intent.setPackage(context.getPackageName());
        intent.putExtra("ROOMID", roomId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void call(String name, String mobile, boolean video) {
        if (idle()) {
            CallManager.getInstance().newOutgoingCall(mobile, name, video);
            Intent intent = new Intent(context, video ? VideoCallActivity.class : IncallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** the SIP engine is up and no call is going on; else the user is told */
    private boolean idle() {
        Core core = CallManager.getCore();
        if (core == null) {
            Toast.makeText(context, R.string.sipcall_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (core.getCurrentCall() != null) {
            Toast.makeText(context, R.string.sipcall_busy, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
