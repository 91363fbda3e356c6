package unnamed;

/**
 * A member of an instant (phone) meeting: id (its mobile), state "0" in the meeting, "1" not (hung up or not
 * answered: it can be called again), "2" out of reach; muted by the host or not.
 */
public class MeetingMember {

    public String id;

    public String mobile;

    public String state = "0";

    public boolean muted;

    public boolean isCallable() {
        return "1".equals(state);
    }

    public boolean isCovered() {
        return "2".equals(state);
    }

    public boolean isMuted() {
        return muted;
    }
}
