package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * Hears the changes of the user's IM groups that SIXmppGroupManager learns from the server. It may be called on a
 * connection thread.
 */
public interface SIXmppGroupManagerListener {

    void joinMember(String groupId, ArrayList<String> members);

    void joinNewGroup(SIXmppGroupInfo group);

    /** the user (phone) is no longer in the group */
    void leaveGroup(String groupId, String phone);

    void removeMember(String groupId, String phones);

    void updGroupName(String groupId, String name);

    /** the group's owners and members were read from the server again */
    void queryMember(String groupId);

    void updRoleType(String groupId, String role, SIXmppGroupInfo.RoleType roleType);
}
