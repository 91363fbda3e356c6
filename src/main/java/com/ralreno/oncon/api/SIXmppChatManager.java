package com.ralreno.oncon.api;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.Jid;

import java.util.UUID;

import unnamed.BroadcastHelper;
import unnamed.ContactManager2;

/**
 * The chats' messages over the XMPP connection. A message goes to the person (type chat, asking for a delivery
 * receipt) or to the group's room (type groupchat); its body is the text, and an "x" element of NAMESPACE carries the
 * content type and the files' ids (uploaded to the file server first). Sent and received messages are kept in the IM
 * store, the sent ones moving from draft to sent (or error) and to arrived with the receipt; each change is broadcast
 * as ACTION with the thread's id in "data".
 */
public class SIXmppChatManager extends ConnectionManager.LoginListener {

    public static final String ACTION = "ONCON_IM_MESSAGE_CHANGED";

    private static final String NAMESPACE = "oncon:im:message";

    public SIXmppChatManager() {
        ConnectionManager.getInstance().addStatusListener(this);
    }

    /** at each login on a new connection: hear its messages and receipts; what was left sending has failed */
    @Override
    protected void onLogin(XMPPTCPConnection conn) {
        IMDataDB.getInstance().clearSendingMsg();
        conn.addAsyncStanzaListener(this::received, new AndFilter(MessageWithBodiesFilter.INSTANCE,
                new OrFilter(MessageTypeFilter.CHAT, MessageTypeFilter.GROUPCHAT)));
        DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(conn);
        receipts.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        receipts.addReceiptReceivedListener((from, to, receiptId, receipt) -> {
            String threadId = from.getLocalpartOrNull().toString();
            IMDataDB.getInstance().updateMessageStatusArrived(threadId, receiptId);
            changed(threadId);
        });
    }

    /**
     * stores the message as the user's draft in the thread (a person or a group) and sends it on a thread of its own:
     * its picture or voice file is uploaded first
     */
    public void send(final String threadId, String name, final SIXmppThreadInfo.Type type, final SIXmppMessage message) {
        message.id = UUID.randomUUID().toString();
        message.from = ConnectionManager.getInstance().getUsername();
        message.to = threadId;
        message.time = System.currentTimeMillis();
        message.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        message.status = SIXmppMessage.SendStatus.STATUS_DRAFT;
        message.newMsgFlag = "0";
        IMDataDB.getInstance().insertMessage(threadId, name, message, type);
        changed(threadId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message.contentType == SIXmppMessage.ContentType.TYPE_IMAGE && message.imageFileId == null) {
                        message.imageFileId = upload(message.imagePath);
                    } else if (message.contentType == SIXmppMessage.ContentType.TYPE_AUDIO
                            && message.audioFileId == null) {
                        message.audioFileId = upload(message.audioPath);
                    }
                    boolean group = type == SIXmppThreadInfo.Type.GROUP;
                    MessageBuilder builder = StanzaBuilder.buildMessage(message.id)
                            .to(group ? SIXmppGroupManager.room(threadId) : SIXmppGroupManager.user(threadId))
                            .ofType(group ? Message.Type.groupchat : Message.Type.chat)
                            .setBody(message.textContent == null ? "" : message.textContent)
                            .addExtension(content(message));
                    if (!group) {
                        DeliveryReceiptRequest.addTo(builder);
                    }
                    ConnectionManager.getInstance().getConnection().sendStanza(builder.build());
                    IMDataDB.getInstance().updateMessageStatusSended(threadId, message.id);
                } catch (Exception e) {
                    Log.error(Constants.LOG_TAG, "IM message not sent", e);
                    IMDataDB.getInstance().updateMessageStatusError(threadId, message.id);
                }
                changed(threadId);
            }
        }).start();
    }

    private static String upload(String path) throws Exception {
        String fileId = new FastdfsHttp().uploadFile(path);
        if (fileId == null) {
            throw new Exception("not uploaded: " + path);
        }
        return fileId;
    }

    private static StandardExtensionElement content(SIXmppMessage message) {
        StandardExtensionElement.Builder x = StandardExtensionElement.builder("x", NAMESPACE)
                .addAttribute("type", message.contentType.name());
        if (message.imageFileId != null) {
            x.addAttribute("image", message.imageFileId).addAttribute("imagesize", "" + message.imageFileSize);
        }
        if (message.audioFileId != null) {
            x.addAttribute("audio", message.audioFileId).addAttribute("audiosize", "" + message.audioFileSize);
        }
        return x.build();
    }

    /** a message from a person, or from a member in one of the user's groups (the user's own come back: left out) */
    private void received(Stanza stanza) {
        Message m = (Message) stanza;
        Jid from = m.getFrom();
        SIXmppMessage message = new SIXmppMessage();
        String threadId = from.getLocalpartOrNull().toString();
        String name;
        SIXmppThreadInfo.Type type;
        if (m.getType() == Message.Type.groupchat) {
            SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(threadId);
            message.from = from.getResourceOrEmpty().toString();
            if (group == null || message.from.equals(ConnectionManager.getInstance().getUsername())) {
                return;
            }
            name = group.name;
            type = SIXmppThreadInfo.Type.GROUP;
        } else {
            message.from = threadId;
            name = ContactManager2.getInstance().getNameResolver().getName(threadId);
            type = SIXmppThreadInfo.Type.P2P;
        }
        message.id = TextUtils.isEmpty(m.getStanzaId()) ? UUID.randomUUID().toString() : m.getStanzaId();
        message.to = ConnectionManager.getInstance().getUsername();
        message.time = System.currentTimeMillis();
        message.textContent = m.getBody();
        message.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        message.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
        message.newMsgFlag = "1";
        StandardExtensionElement x = m.getExtension("x", NAMESPACE);
        if (x != null) {
            try {
                message.contentType = SIXmppMessage.ContentType.valueOf(x.getAttributeValue("type"));
            } catch (IllegalArgumentException e) {
                Log.debug(Constants.LOG_TAG, "IM message of an unknown type: " + x.getAttributeValue("type"));
            }
            message.imageFileId = x.getAttributeValue("image");
            message.audioFileId = x.getAttributeValue("audio");
            message.imageFileSize = size(x.getAttributeValue("imagesize"));
            message.audioFileSize = size(x.getAttributeValue("audiosize"));
        }
        IMDataDB.getInstance().insertMessage(threadId, name, message, type);
        changed(threadId);
    }

    private static long size(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    private static void changed(String threadId) {
        BroadcastHelper.sendBroadcast(OnconIMCore.getInstance().getContext(), new Intent(ACTION).putExtra("data", threadId));
    }
}
