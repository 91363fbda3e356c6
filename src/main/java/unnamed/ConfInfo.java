package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video conference as its screen holds it: the room, the conference's id and RTMP publish address (from the
 * conference service), its members in order (the first four fill the video grid), and who publishes a live stream
 * and who does not (the service's live-list pushes).
 */
public class ConfInfo implements Serializable {

    public String roomId = "";

    public String confId = "";

    public String pushUrl = "";

    public ArrayList<ConfMember2> members = new ArrayList<ConfMember2>();

    public ArrayList<ConfMember> liveList = new ArrayList<ConfMember>();

    public ArrayList<ConfMember> unliveList = new ArrayList<ConfMember>();
}
