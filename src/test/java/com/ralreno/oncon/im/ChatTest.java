/*
 * Exercises the chat screens end to end against ImServer, with Peer connections as the other
 * users. Each test logs in and opens a chat the way a tapped push does. A peer or room then sends
 * a message, checked in the list row and the IMDataDB record, or the user types or picks
 * something, which is read from what the peer receives. received must be set up before the app
 * sends, or earlier messages are missed; logout after each test ends the IM session.
 */
package com.ralreno.oncon.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.im.ui.common.ChatPanelTest;
import com.ralreno.oncon.app.im.ui.common.IMMessageMoreBtnBar;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import unnamed.ApiUrls;

import static com.ralreno.oncon.im.IMGroupListTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: chats with a person and in a group: received messages are stored and shown, typed ones reach the others. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void server() throws Exception {
        // Points the app's API urls at the local backend before each test; the picture upload and
        // download go there too.
        ApiUrls.setServer(BackendServer.get().url());
    }

    @After
    public void logout() {
        // Logs the IM core out after every test, however it ended.
        OnconIMCore.getInstance().logout();
    }

    /** the chat a clicked notification opens: chattype "2" a group, "1" a person */
    /** the chat screen the app opens for a tapped push of the chat (chatType "1" a person, "2" a group) */
    public static Activity open(String chatType, String id) throws Exception {
        // The push payload is built by hand, with chattype and chatacct inside extra; the app
        // answers by starting an activity.
        ThirdIMCore.pushClicked("{\"extra\":{\"chattype\":\"" + chatType + "\",\"chatacct\":\"" + id + "\"}}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chat screen's class is read from the started intent, so the test builds whichever
        // activity the push chose.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    static String row(Activity chat, int position, int id) {
        ListView list = (ListView) chat.findViewById(R.id.im_messages);
        // Each call renders the row anew through the adapter with no view to reuse, so it shows
        // the adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static int rows(Activity chat) {
        // Tests poll this count with await, since messages arrive on other threads.
        return ((ListView) chat.findViewById(R.id.im_messages)).getAdapter().getCount();
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.im_input)).setText(text);
        chat.findViewById(R.id.im_send).performClick();
    }

    /** the messages that reach the peer, who acknowledges them (delivery receipts) */
    static LinkedBlockingQueue<Message> received(Peer peer) {
        // The peer answers every message with a delivery receipt; the person-chat tests wait for
        // the row status that follows it.
        DeliveryReceiptManager.getInstanceFor(peer.conn).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        final LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
        // Only messages with a body are queued, so receipts and other bodiless stanzas stay out;
        // the listener runs on Smack's thread, hence a blocking queue that tests poll with a
        // timeout.
        peer.conn.addAsyncStanzaListener(stanza -> got.add((Message) stanza),
                stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
        return got;
    }

    /** the room's next message that says something (its notices say nothing) */
    static Message said(MultiUserChat room) throws Exception {
        Message message;
        do {
            // Waits up to ten seconds per message and loops past room notices, which have no body.
            message = room.nextMessage(10000);
        } while (message.getBody() == null);
        return message;
    }

    @Test
    public void aPersonsMessagesAreStoredShownAndAnswered() throws Exception {
        final String me = ImServer.login("chat");
        Peer ann = new Peer("ann");
        final LinkedBlockingQueue<Message> got = received(ann);
        final Activity chat = open("1", ann.name);
        assertEquals(0, rows(chat));

        ann.conn.sendStanza(StanzaBuilder.buildMessage().to(Peer.jid(me)).ofType(Message.Type.chat)
                .setBody("你好").build());
        await(() -> rows(chat) == 1);
        assertEquals("你好", row(chat, 0, R.id.im_item_text));
        SIXmppMessage stored = IMDataDB.getInstance().getLatestMsgById(ann.name, me);
        assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, stored.sourceType);
        assertEquals(ann.name, stored.from);
        // The chat is open while the message arrives, so the thread's new-message count stays 0.
        assertEquals(0, IMDataDB.getInstance().queryThread(ann.name).newmsgcount);

        type(chat, "收到");
        Message answer = got.poll(10, TimeUnit.SECONDS);
        assertEquals("收到", answer.getBody());
        // The reply comes from the logged-in user, whose local part equals the name login
        // returned.
        assertEquals(me, answer.getFrom().getLocalpartOrNull().toString());
        assertEquals("", ((EditText) chat.findViewById(R.id.im_input)).getText().toString());
        // The sent message becomes row 1, and its status text changes once the peer's receipt is
        // back.
        await(() -> rows(chat) == 2 && "已送达".equals(row(chat, 1, R.id.im_item_status)));
        assertEquals("收到", row(chat, 1, R.id.im_item_text));
        ann.close();
    }

    @Test
    public void aPictureFromTheAlbumIsSent() throws Exception {
        final String me = ImServer.login("pic");
        Peer bob = new Peer("bob");
        final LinkedBlockingQueue<Message> got = received(bob);
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.png");
        picture.getParentFile().mkdirs();
        // A few bytes are enough: the album lists the file by path, and the test compares bytes,
        // not pixels.
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        final Activity chat = open("1", bob.name);

        IMMessageMoreBtnBar bar = ChatPanelTest.panel(chat);
        ShadowActivity.IntentForResult pick = ChatPanelTest.tap(chat, bar, "图片");
        assertEquals(200100, pick.requestCode);
        Activity album = Robolectric.buildActivity(FriendCicleSelectImageActivity.class, pick.intent).setup().get();
        ListView pictures = (ListView) album.findViewById(R.id.select_image_list);
        shadowOf(pictures).performItemClick(
                ((ArrayAdapter<String>) pictures.getAdapter()).getPosition(picture.getPath()));
        album.findViewById(R.id.common_title_TV_right).performClick();
        // The album's result code and intent are passed to the chat by hand, as the result of the
        // picture request.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        Message sent = got.poll(10, TimeUnit.SECONDS);
        // The x extension in namespace oncon:im:message names the message type and the stored id
        // of the image.
        StandardExtensionElement x = sent.getExtension("x", "oncon:im:message");
        assertEquals("TYPE_IMAGE", x.getAttributeValue("type"));
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy.png");
        // Downloading that id from the file server must return 0 and yield the same bytes as the
        // original file.
        assertEquals(0, new FastdfsHttp().downloadFile(x.getAttributeValue("image"), copy.getPath()));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
        await(() -> rows(chat) == 1 && "已送达".equals(row(chat, 0, R.id.im_item_status)));
        ListView list = (ListView) chat.findViewById(R.id.im_messages);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.im_item_image)
                .getVisibility());
        bob.close();
    }

    @Test
    public void aPlaceFromTheLocationScreenIsSent() throws Exception {
        ImServer.login("loc");
        Peer eve = new Peer("eve");
        LinkedBlockingQueue<Message> got = received(eve);
        final Activity chat = open("1", eve.name);
        ShadowActivity.IntentForResult pick = ChatPanelTest.tap(chat, ChatPanelTest.panel(chat), "位置");
        // The location screen itself is skipped: the chat gets a result with latitude, longitude
        // and address directly.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", 30.25)
                .putExtra("longitude", 120.5).putExtra("address", "西湖 1号"));

        Message sent = got.poll(10, TimeUnit.SECONDS);
        assertEquals("TYPE_LOCATION", ((StandardExtensionElement) sent.getExtension("x", "oncon:im:message"))
                .getAttributeValue("type"));
        assertEquals("geo:30.25,120.5?q=%E8%A5%BF%E6%B9%96%201%E5%8F%B7", sent.getBody());
        await(() -> rows(chat) == 1);
        // The row shows the address with a prefix, not the body that was sent.
        assertEquals("[位置] 西湖 1号", row(chat, 0, R.id.im_item_text));
        eve.close();
    }

    @Test
    public void aGroupsMessagesAreStoredShownAndReachItsMembers() throws Exception {
        final String me = ImServer.login("gchat");
        Peer boss = new Peer("boss");
        // The boss creates the room and adds the user; two occupants means the app has joined.
        MultiUserChat room = boss.createGroup("talk" + me, "讨论组", me);
        await(() -> room.getOccupantsCount() == 2);
        final Activity chat = open("2", "talk" + me);

        room.sendMessage("开会了");
        // The room echoes the boss's own message, which is consumed here so the next said returns
        // the user's reply.
        assertEquals("开会了", said(room).getBody());
        await(() -> rows(chat) == 1);
        assertEquals("开会了", row(chat, 0, R.id.im_item_text));
        assertEquals(boss.name, row(chat, 0, R.id.im_item_from));

        type(chat, "马上到");
        Message answer = said(room);
        assertEquals("马上到", answer.getBody());
        // In the room the sender is identified by its resource, which equals the login name.
        assertEquals(me, answer.getFrom().getResourceOrEmpty().toString());
        await(() -> rows(chat) == 2 && "已发送".equals(row(chat, 1, R.id.im_item_status)));
        // Both the received and the sent message are stored under the room's id.
        assertEquals(2, IMDataDB.getInstance().queryMsgCount("talk" + me));
        boss.close();
    }
}
