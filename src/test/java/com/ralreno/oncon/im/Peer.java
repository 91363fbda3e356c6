package com.ralreno.oncon.im;

import com.ralreno.oncon.api.SIXmppGroupManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import backend.XmppServer;

/** Another user's XMPP client (plain Smack) that changes the app user's groups from outside. */
public class Peer {

    public final String name;

    /** the room type of the groups it creates (a business's groups, kept as the room's description); none when null */
    public String roomType;

    final XMPPTCPConnection conn;

    public Peer(String prefix) throws Exception {
        name = ImServer.account(prefix);
        conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(XmppServer.DOMAIN)
                .setHost("127.0.0.1").setPort(XmppServer.get().port()).setUsernameAndPassword(name, "pw")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        conn.connect().login();
    }

    static Jid jid(String user) throws Exception {
        return JidCreate.bareFrom(user + "@" + XmppServer.DOMAIN);
    }

    MultiUserChat group(String groupId) throws Exception {
        return MultiUserChatManager.getInstanceFor(conn).getMultiUserChat(
                JidCreate.entityBareFrom(groupId + "@" + XmppServer.MUC));
    }

    /** a group owned by this peer, as the app makes them, with these members invited */
    public MultiUserChat createGroup(String groupId, String title, String... members) throws Exception {
        MultiUserChat muc = group(groupId);
        muc.create(Resourcepart.from(name));
        SIXmppGroupManager.configureGroupRoom(muc, title);
        if (roomType != null) {
            configure(muc, "muc#roomconfig_roomdesc", roomType);
        }
        for (String member : members) {
            muc.invite(jid(member).asEntityBareJidIfPossible(), title);
        }
        return muc;
    }

    void configure(MultiUserChat muc, String field, String value) throws Exception {
        FillableForm form = muc.getConfigurationForm().getFillableForm();
        form.setAnswer(field, value);
        muc.sendConfigurationForm(form);
    }

    public void close() {
        conn.disconnect();
    }
}
