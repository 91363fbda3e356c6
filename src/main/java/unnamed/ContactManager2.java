package unnamed;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.db.LinkManHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's IM contacts as the screens read them: the groups kept in the IM store, the names of ids and the
 * conversations by account or group id. A group handed out (GroupData) is one object per group that follows the group
 * manager's member changes.
 */
public class ContactManager2 implements SIXmppGroupManagerListener {

    private static ContactManager2 instance;

    private final ContactNameResolver nameResolver = new ContactNameResolver();

    private final HashMap<String, GroupData> groups = new HashMap<String, GroupData>();

    private final Map<String, ChatItem> chatMap = new HashMap<String, ChatItem>();

    public static synchronized ContactManager2 getInstance() {
        if (instance == null) {
            instance = new ContactManager2();
            ConfServiceManager.getInstance().getGroupManager().addGroupManagerListener(instance);
        }
        return instance;
    }

    public ArrayList<SIXmppGroupInfo> getGroups() {
        ArrayList<SIXmppGroupInfo> groups = IMDataDB.getInstance().group_queryAll();
        return groups == null ? new ArrayList<SIXmppGroupInfo>() : groups;
    }

    /** the group with its owners and members as stored now; null when the user has no such group */
    public synchronized GroupData getGroup(String groupId) {
        SIXmppGroupInfo info = IMDataDB.getInstance().getGroupById(groupId);
        GroupData group = groups.get(groupId);
        if (info == null) {
            groups.remove(groupId);
            return null;
        } else if (group == null) {
            group = new GroupData(info);
            groups.put(groupId, group);
        } else {
            group.update(info);
        }
        return group;
    }

    /** the group as stored; null when the user has no such group */
    public SIXmppGroupInfo getGroupInfo(String groupId) {
        return IMDataDB.getInstance().getGroupById(groupId);
    }

    /** the friends of the contacts tab whose remark or mobile holds keyword, named by the remark (else the mobile) */
    public ArrayList<FriendData> search(String keyword) {
        ArrayList<FriendData> found = new ArrayList<FriendData>();
        for (LinkManFriend friend : new LinkManHelper(AccountData.getInstance().getUsername()).findAll(keyword)) {
            FriendData contact = new FriendData();
            contact.contactName = friend.remark == null || friend.remark.length() == 0 ? friend.mobile : friend.remark;
            contact.mobile = friend.mobile;
            found.add(contact);
        }
        return found;
    }

    public ContactNameResolver getNameResolver() {
        return nameResolver;
    }

    private synchronized void refresh(String groupId) {
        if (groups.containsKey(groupId)) {
            getGroup(groupId);
        }
    }

    @Override
    public void joinMember(String groupId, ArrayList<String> members) {
        refresh(groupId);
    }

    @Override
    public void joinNewGroup(SIXmppGroupInfo group) {
    }

    @Override
    public void leaveGroup(String groupId, String phone) {
        refresh(groupId);
    }

    @Override
    public void removeMember(String groupId, String phones) {
        refresh(groupId);
    }

    @Override
    public void updGroupName(String groupId, String name) {
    }

    @Override
    public void queryMember(String groupId) {
        refresh(groupId);
    }

    @Override
    public void updRoleType(String groupId, String role, SIXmppGroupInfo.RoleType roleType) {
        refresh(groupId);
    }

    public Map<String, ChatItem> getChatMap() {
        return chatMap;
    }
}
