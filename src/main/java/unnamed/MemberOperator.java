package unnamed;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

import java.util.List;

/**
 * The host's operations on an instant meeting's members through the conference service (blocking): mute, unmute,
 * remove, call. The meeting as the service then has it goes to the manager.
 */
public class MemberOperator {

    /** SUCCESS is ordinal 0 */
    public enum Result {
        SUCCESS, FAILURE
    }

    private Result operate(Meeting meeting, String memberId, String op, MeetingManager manager) {
        ApiResult result = new ApiUrls(MyApplication.getInstance()).operateMeetingMember(meeting.id, memberId, op);
        if (!"0".equals(result.getStatus())) {
            return Result.FAILURE;
        }
        manager.apply(meeting.id, (JSONObject) result.getData());
        return Result.SUCCESS;
    }

    public Result muteMember(Meeting meeting, MeetingMember member, MeetingManager manager) {
        return operate(meeting, member.id, "mute", manager);
    }

    public Result unmuteMember(Meeting meeting, MeetingMember member, MeetingManager manager) {
        return operate(meeting, member.id, "unmute", manager);
    }

    public Result removeMember(Meeting meeting, MeetingMember member, MeetingManager manager) {
        return operate(meeting, member.id, "remove", manager);
    }

    /** calls each member (into the meeting when not in it); the first failure stops */
    public Result callMembers(List<MeetingMember> members, Meeting meeting, MeetingManager manager) {
        for (MeetingMember member : members) {
            if (operate(meeting, member.id, "call", manager) != Result.SUCCESS) {
                return Result.FAILURE;
            }
        }
        return Result.SUCCESS;
    }
}
