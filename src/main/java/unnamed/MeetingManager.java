package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.SIXmppVideoConfListener;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's instant (phone) meetings: fetched from the conference service when its events on the IM connection
 * tell of one (type "meeting"), changed by the host's operations (MemberOperator), dropped when one ends; each
 * meeting stays one object. The listeners hear of it on the main thread. hostId: the host of the meeting fetched
 * last; bindPhoneNumber: the user's.
 */
public class MeetingManager implements SIXmppVideoConfListener {

    private static MeetingManager instance;

    public final List<MeetingListener> listeners = new CopyOnWriteArrayList<MeetingListener>();

    public String bindPhoneNumber = "";

    public String hostId = "";

    private final List<Meeting> meetings = new CopyOnWriteArrayList<Meeting>();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized MeetingManager getInstance() {
        if (instance == null) {
            instance = new MeetingManager();
            ConfServiceManager.getInstance().getConnection().addVideoConfListener(instance);
        }
        return instance;
    }

    public Meeting getMeeting(String id) {
        for (Meeting m : meetings) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** the meeting the user hosts, where members can be added */
    public Meeting getHostedMeeting() {
        for (Meeting m : meetings) {
            if (m.host.equals(bindPhoneNumber)) {
                return m;
            }
        }
        return null;
    }

    /** the service's answer about the meeting (null: it is over), applied on the main thread */
    void apply(final String id, final JSONObject data) {
        main.post(new Runnable() {
            public void run() {
                Meeting meeting = getMeeting(id);
                if (data == null) {
                    if (meeting != null) {
                        meetings.remove(meeting);
                        for (MeetingListener l : listeners) {
                            l.onMeetingEnded(meeting);
                        }
                    }
                    return;
                }
                boolean added = meeting == null;
                if (added) {
                    meeting = new Meeting();
                    meetings.add(meeting);
                }
                meeting.apply(data);
                hostId = meeting.host;
                for (MeetingListener l : listeners) {
                    if (added) {
                        l.onMeetingListChanged(new ArrayList<Meeting>(meetings));
                        l.onMeetingChanged(meeting);
                    } else {
                        l.onMeetingUpdated(meeting);
                    }
                }
            }
        });
    }

    /** fetches the meeting (blocking) */
    void load(String id) {
        ApiResult result = new ApiUrls(MyApplication.getInstance()).getMeeting(id);
        if ("0".equals(result.getStatus())) {
            apply(id, (JSONObject) result.getData());
        } else if ("1".equals(result.getStatus())) {
            apply(id, null);
        }
    }

    @Override
    public void startConf(String from, String to) {
    }

    @Override
    public void updConf(SIXmppVideoConfInfo info) {
        if ("meeting".equals(info.type)) {
            load(info.confId);
        }
    }

    @Override
    public void initConf(ArrayList<SIXmppVideoConfInfo> list) {
    }

    @Override
    public void endConf(String confId) {
        apply(confId, null);
    }
}
