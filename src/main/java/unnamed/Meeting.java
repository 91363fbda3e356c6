package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An instant (phone) meeting: its id, its host and its members as the conference service has them.
 */
public class Meeting {

    public String id;

    public String host = "";

    public List<MeetingMember> members = new ArrayList<MeetingMember>();

    public MeetingMember getMember(String id) {
        for (MeetingMember m : members) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** takes the service's answer {conf_id, host, members [{id, mobile, state, muted}]} */
    void apply(JSONObject data) {
        id = data.optString("conf_id");
        host = data.optString("host");
        members.clear();
        JSONArray list = data.optJSONArray("members");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            MeetingMember member = new MeetingMember();
            member.id = m.optString("id");
            member.mobile = m.optString("mobile");
            member.state = m.optString("state");
            member.muted = "1".equals(m.optString("muted"));
            members.add(member);
        }
    }
}
