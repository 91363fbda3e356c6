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
class Peer {

    final String name;

    final XMPPTCPConnection conn;

    Peer(String prefix) throws Exception {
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
    MultiUserChat createGroup(String groupId, String title, String... members) throws Exception {
        MultiUserChat muc = group(groupId);
        muc.create(Resourcepart.from(name));
        SIXmppGroupManager.configureGroupRoom(muc, title);
        for (String member : members) {
            muc.invite(jid(member).asEntityBareJidIfPossible(), title);
        }
        return muc;
    }

    void rename(MultiUserChat muc, String title) throws Exception {
        FillableForm form = muc.getConfigurationForm().getFillableForm();
        form.setAnswer("muc#roomconfig_roomname", title);
        muc.sendConfigurationForm(form);
    }

    void close() {
        conn.disconnect();
    }
}
