package unnamed;

import com.ralreno.oncon.api.SIXmppGroupInfo;

import java.util.ArrayList;

/**
 * One IM group as its member screens use it: its owners and members (ids), its web space, and removing a member
 * through the server.
 */
public class GroupData {

    public final String groupId;

    public final ArrayList<String> owners;

    public final ArrayList<String> members;

    public String mspaceUrl;

    GroupData(SIXmppGroupInfo info) {
        groupId = info.groupid;
        owners = new ArrayList<String>();
        members = new ArrayList<String>();
        update(info);
    }

    synchronized void update(SIXmppGroupInfo info) {
        owners.clear();
        members.clear();
        if (info.owners != null) {
            owners.addAll(info.owners);
        }
        if (info.members != null) {
            members.addAll(info.members);
        }
        mspaceUrl = info.mspaceUrl;
    }

    /** asks the server to remove the member (blocking); true when it did */
    public boolean kickMember(String id) {
        if (!ConfServiceManager.getInstance().getGroupManager().kickMember(groupId, id)) {
            return false;
        }
        synchronized (this) {
            owners.remove(id);
            members.remove(id);
        }
        return true;
    }
}
