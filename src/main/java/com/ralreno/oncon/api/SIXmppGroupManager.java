package com.ralreno.oncon.api;

import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import unnamed.BroadcastHelper;

/**
 * The user's IM groups on the XMPP server. A group is a persistent, members-only MUC room of the domain's group
 * service (conference.DOMAIN) named by the group id; its owners and members are the room's owner and member
 * affiliations; a business's group keeps its room type (roomtype) as the room's description. At every login it reads
 * the user's groups into the IM store and enters their rooms; afterwards the rooms' notices (a member granted or
 * removed, the user removed, a rename, an owner change, an invitation to a new group) keep the store current and reach
 * the listeners; a change of members is also broadcast as "ONCON_FRIEND_CHANGED", which open member lists reload on.
 * Creating a group and removing a member ask the server and block.
 */
public class SIXmppGroupManager extends ConnectionManager.LoginListener {

    private final ArrayList<SIXmppGroupManagerListener> listeners = new ArrayList<SIXmppGroupManagerListener>();

    /**
     * the groups createGroup is making: the room's own notices must not store them before they are named; also the
     * lock of the store's group changes that come on several threads
     */
    private final Set<String> creating = Collections.synchronizedSet(new HashSet<String>());

    public SIXmppGroupManager() {
        ConnectionManager.getInstance().addStatusListener(this);
    }

    public synchronized void addGroupManagerListener(SIXmppGroupManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeGroupManagerListener(SIXmppGroupManagerListener listener) {
        listeners.remove(listener);
    }

    private synchronized ArrayList<SIXmppGroupManagerListener> listeners() {
        return new ArrayList<SIXmppGroupManagerListener>(listeners);
    }

    /** at each login on a new connection: hear its rooms' notices and load the groups */
    @Override
    protected void onLogin(XMPPTCPConnection conn) {
        MultiUserChatManager.getInstanceFor(conn).addInvitationListener(
                (c, room, inviter, reason, password, message, invitation) -> joined(room.getRoom()));
        conn.addAsyncStanzaListener(this::notice, stanza -> isGroupService(stanza.getFrom()));
        loadGroups(conn);
    }

    private static String mucService() {
        return "conference." + IMConfig.getInstance().XMPP_DOMAIN;
    }

    private static boolean isGroupService(Jid from) {
        return from != null && from.getDomain().toString().equals(mucService());
    }

    static EntityBareJid room(String groupId) throws Exception {
        return JidCreate.entityBareFrom(groupId + "@" + mucService());
    }

    static Jid user(String username) throws Exception {
        return JidCreate.bareFrom(username + "@" + IMConfig.getInstance().XMPP_DOMAIN);
    }

    private static MultiUserChat muc(String groupId) throws Exception {
        return MultiUserChatManager.getInstanceFor(ConnectionManager.getInstance().getConnection())
                .getMultiUserChat(room(groupId));
    }

    private static String me() {
        return ConnectionManager.getInstance().getUsername();
    }

    /** the groups the server lists that the user is owner or member of; stored groups not among them are dropped */
    private void loadGroups(XMPPConnection conn) {
        try {
            Set<String> mine = new HashSet<String>();
            for (HostedRoom hosted : MultiUserChatManager.getInstanceFor(conn)
                    .getRoomsHostedBy(JidCreate.domainBareFrom(mucService())).values()) {
                String groupId = hosted.getJid().getLocalpart().toString();
                if (readGroup(groupId) != null) {
                    mine.add(groupId);
                    for (SIXmppGroupManagerListener l : listeners()) {
                        l.queryMember(groupId);
                    }
                }
            }
            ArrayList<SIXmppGroupInfo> stored = IMDataDB.getInstance().group_queryAll();
            for (SIXmppGroupInfo group : stored == null ? new ArrayList<SIXmppGroupInfo>() : stored) {
                if (!mine.contains(group.groupid)) {
                    left(group.groupid);
                }
            }
        } catch (Exception e) {
            Log.error(Constants.LOG_TAG, "IM groups not loaded", e);
        }
    }

    /**
     * reads a group's owners and members, name and room type from the server into the store and enters its room;
     * null when not the user's
     */
    private SIXmppGroupInfo readGroup(String groupId) throws Exception {
        MultiUserChat muc = muc(groupId);
        SIXmppGroupInfo info = new SIXmppGroupInfo();
        info.groupid = groupId;
        try {
            info.owners = ids(muc.getOwners());
            info.members = ids(muc.getMembers());
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getStanzaError().getCondition() == StanzaError.Condition.forbidden) {
                return null;
            }
            throw e;
        }
        RoomInfo room = MultiUserChatManager.getInstanceFor(ConnectionManager.getInstance().getConnection())
                .getRoomInfo(muc.getRoom());
        info.name = room.getName();
        info.roomtype = room.getDescription();
        IMDataDB.getInstance().group_insertGroup(info);
        if (!muc.isJoined()) {
            muc.join(muc.getEnterConfigurationBuilder(Resourcepart.from(me())).requestNoHistory().build());
        }
        return info;
    }

    private static ArrayList<String> ids(List<Affiliate> affiliates) {
        ArrayList<String> ids = new ArrayList<String>();
        for (Affiliate a : affiliates) {
            ids.add(a.getJid().getLocalpartOrNull().toString());
        }
        return ids;
    }

    /**
     * creates a group with the user as owner and the given members, and invites them; blocking
     *
     * @return the new group's id, null when the server refused
     */
    public String createGroup(String name, List<String> members) {
        String groupId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        creating.add(groupId);
        try {
            MultiUserChat muc = muc(groupId);
            muc.create(Resourcepart.from(me()));
            configureGroupRoom(muc, name);
            ArrayList<Jid> jids = new ArrayList<Jid>();
            for (String member : members) {
                jids.add(user(member));
            }
            muc.grantMembership(jids);
            for (Jid jid : jids) {
                muc.invite(jid.asEntityBareJidIfPossible(), name);
            }
            creating.remove(groupId);
            joined(muc.getRoom());
            return groupId;
        } catch (Exception e) {
            Log.error(Constants.LOG_TAG, "IM group not created", e);
            return null;
        } finally {
            creating.remove(groupId);
        }
    }

    /**
     * makes a new room a group: named, kept when empty, listed by the service, open to its members only, each
     * member's id visible to the others (so that members can read the member list)
     */
    public static void configureGroupRoom(MultiUserChat muc, String name) throws Exception {
        FillableForm form = muc.getConfigurationForm().getFillableForm();
        form.setAnswer("muc#roomconfig_roomname", name);
        form.setAnswer("muc#roomconfig_persistentroom", true);
        form.setAnswer("muc#roomconfig_publicroom", true);
        form.setAnswer("muc#roomconfig_membersonly", true);
        form.setAnswer("muc#roomconfig_whois", "anyone");
        muc.sendConfigurationForm(form);
    }

    /** removes a member (or owner) from the group on the server; blocking; true when the server did */
    public boolean kickMember(String groupId, String member) {
        try {
            muc(groupId).revokeMembership(user(member));
            removed(groupId, member);
            return true;
        } catch (Exception e) {
            Log.error(Constants.LOG_TAG, "IM member not removed", e);
            return false;
        }
    }

    /** the user is now in this room's group (created, invited): store it, enter it and tell the listeners once */
    private void joined(EntityBareJid room) {
        String groupId = room.getLocalpart().toString();
        // the invitation and the room's notices come on threads of their own: one at a time, so that one stores it
        synchronized (creating) {
            if (creating.contains(groupId) || IMDataDB.getInstance().group_isGroup(groupId)) {
                return;
            }
            try {
                SIXmppGroupInfo info = readGroup(groupId);
                if (info != null) {
                    for (SIXmppGroupManagerListener l : listeners()) {
                        l.joinNewGroup(info);
                    }
                }
            } catch (Exception e) {
                Log.error(Constants.LOG_TAG, "IM group not joined", e);
            }
        }
    }

    /** a room's notice: affiliation changes (of occupants by presence, of others by message) and renames */
    private void notice(Stanza stanza) {
        MUCUser x = MUCUser.from(stanza);
        if (x == null || x.getInvite() != null) {
            return;
        }
        String groupId = stanza.getFrom().getLocalpartOrNull().toString();
        for (MUCUser.Status status : x.getStatus()) {
            if (status.getCode() == 104 && stanza instanceof Message) {
                renamed(groupId);
            }
        }
        MUCItem item = x.getItem();
        if (item == null || item.getJid() == null || item.getAffiliation() == null) {
            return;
        }
        String member = item.getJid().getLocalpartOrNull().toString();
        if (stanza instanceof Presence && ((Presence) stanza).getType() == Presence.Type.available
                || stanza instanceof Message) {
            MUCAffiliation affiliation = item.getAffiliation();
            if (affiliation == MUCAffiliation.owner || affiliation == MUCAffiliation.member) {
                granted(groupId, member, affiliation == MUCAffiliation.owner);
            } else if (stanza instanceof Message) {
                removed(groupId, member);
            }
        } else if (item.getAffiliation() == MUCAffiliation.none || item.getAffiliation() == MUCAffiliation.outcast) {
            removed(groupId, member);
        }
    }

    private void granted(String groupId, String member, boolean owner) {
        IMDataDB db = IMDataDB.getInstance();
        boolean known;
        // the room's notices come on threads of their own: one change of the stored group at a time
        synchronized (creating) {
            SIXmppGroupInfo info = db.getGroupById(groupId);
            if (info == null) {
                if (member.equals(me())) {
                    try {
                        joined(room(groupId));
                    } catch (Exception e) {
                        Log.error(e);
                    }
                }
                return;
            }
            ArrayList<String> owners = info.owners == null ? new ArrayList<String>() : info.owners;
            ArrayList<String> members = info.members == null ? new ArrayList<String>() : info.members;
            if (owner == owners.contains(member) && (owner || members.contains(member))) {
                return;
            }
            known = owners.contains(member) || members.contains(member);
            if (owner) {
                members.remove(member);
                owners.add(member);
                info.owners = owners;
                info.members = members;
                db.group_insertGroup(info);
            } else {
                db.group_kickMember(groupId, member);
                db.group_addMember(groupId, member);
            }
        }
        for (SIXmppGroupManagerListener l : listeners()) {
            if (known) {
                l.updRoleType(groupId, member, owner ? SIXmppGroupInfo.RoleType.OWNER : SIXmppGroupInfo.RoleType.MEMBER);
            } else {
                ArrayList<String> joined = new ArrayList<String>();
                joined.add(member);
                l.joinMember(groupId, joined);
            }
        }
        membersChanged();
    }

    private void removed(String groupId, String member) {
        if (member.equals(me())) {
            left(groupId);
            return;
        }
        IMDataDB db = IMDataDB.getInstance();
        // kickMember and the room's notice of it come on threads of their own: one removes, and tells
        synchronized (creating) {
            SIXmppGroupInfo info = db.getGroupById(groupId);
            if (info == null || !(info.owners != null && info.owners.contains(member)
                    || info.members != null && info.members.contains(member))) {
                return;
            }
            db.group_kickMember(groupId, member);
        }
        for (SIXmppGroupManagerListener l : listeners()) {
            l.removeMember(groupId, member);
        }
        membersChanged();
    }

    private static void membersChanged() {
        BroadcastHelper.sendBroadcast(OnconIMCore.getInstance().getContext(), new Intent("ONCON_FRIEND_CHANGED"));
    }

    private void left(String groupId) {
        if (!IMDataDB.getInstance().group_isGroup(groupId)) {
            return;
        }
        IMDataDB.getInstance().group_deleteGroup(groupId);
        for (SIXmppGroupManagerListener l : listeners()) {
            l.leaveGroup(groupId, me());
        }
    }

    private void renamed(String groupId) {
        try {
            String name = MultiUserChatManager.getInstanceFor(ConnectionManager.getInstance().getConnection())
                    .getRoomInfo(room(groupId)).getName();
            IMDataDB.getInstance().group_setNickname(groupId, name);
            for (SIXmppGroupManagerListener l : listeners()) {
                l.updGroupName(groupId, name);
            }
        } catch (Exception e) {
            Log.error(Constants.LOG_TAG, "IM group name not read", e);
        }
    }
}
