/*
 * Exercises the IM store on Robolectric's database, with no server: the account "me" is saved
 * before each test and the IMDataDB singleton is called directly. Messages go in through
 * insertMessage, which also creates or updates the conversation row. They are read back through
 * paged, per-id and per-thread queries. The tests check how unread counts, send status, recall,
 * audio fields, group rows and mention marks change. The static message helper builds minimal
 * messages and is open to other tests in the package. The "me" passed to the queries is the name
 * saved as the account.
 */
package com.ralreno.oncon.im;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.data.AccountData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The IM store (IMDataDB over IMDataDBHelper): conversations, messages, groups, P2P settings, packet marks. */
@RunWith(RobolectricTestRunner.class)
public class IMStoreTest {

    private IMDataDB db;

    @Before
    public void login() {
        // Makes "me" the current account; a sent message then reads back with from "me" and to the
        // thread's user, as the asserts on third show.
        AccountData.getInstance().save("me", "", "me", "s", "");
        db = IMDataDB.getInstance();
    }

    /**
     * Received messages get newMsgFlag "1" and sent ones "0"; the unread counts in the tests below
     * follow this flag.
     */
    static SIXmppMessage message(String id, long time, SourceType source, String text) {
        SIXmppMessage m = new SIXmppMessage();
        m.id = id;
        m.time = time;
        m.sourceType = source;
        m.textContent = text;
        m.newMsgFlag = source == SourceType.RECEIVE_MESSAGE ? "1" : "0";
        return m;
    }

    /**
     * Keeps the list's order, so an assert on ids also checks the order.
     */
    private static List<String> ids(List<SIXmppMessage> list) {
        List<String> ids = new ArrayList<>();
        for (SIXmppMessage m : list) {
            ids.add(m.id);
        }
        return ids;
    }

    @Test
    public void messagesArePagedNewestFirstAndStoredOnce() {
        // Five sent messages, p1 to p5, at times 100 to 500.
        for (int i = 1; i <= 5; i++) {
            assertTrue(db.insertMessage("bob", "Bob", message("p" + i, 100 * i, SourceType.SEND_MESSAGE, "t" + i), Type.P2P));
        }
        // Re-inserting id p3 with a new time and text still returns true but adds no row: the
        // count stays 5, and p3 keeps text "t3" and its place between p2 and p4.
        assertTrue(db.insertMessage("bob", "Bob", message("p3", 999, SourceType.SEND_MESSAGE, "again"), Type.P2P));

        assertEquals(5, db.queryMsgCount("bob"));
        // queryMsgByLimit takes thread, account, offset, count and order: offset 0 with count 2,
        // newest first, gives p5 and p4; offset 2 gives p3 and p2.
        assertEquals(Arrays.asList("p5", "p4"), ids(db.queryMsgByLimit("bob", "me", 0, 2, "desc")));
        assertEquals(Arrays.asList("p3", "p2"), ids(db.queryMsgByLimit("bob", "me", 2, 2, "desc")));
        // With 3, the thread query returns the three newest messages, oldest first: p3, p4, p5.
        assertEquals(Arrays.asList("p3", "p4", "p5"), ids(db.queryAllMessageOfThread("bob", 3, "me")));
        SIXmppMessage third = db.queryMessageOfThreadById("bob", "p3", "me");
        assertEquals("t3", third.textContent);
        assertEquals("me", third.from);
        assertEquals("bob", third.to);
        assertEquals("p5", db.getLatestMsgById("bob", "me").id);
        SIXmppThreadInfo thread = db.queryThread("bob");
        assertEquals("Bob", thread.nickname);
        assertEquals(Type.P2P, thread.type);
        // An unknown thread gives an empty list, not null.
        assertEquals(0, db.queryMsgByLimit("nobody", "me", 0, 10, "desc").size());

        db.deleteMessage("bob", "p1");
        assertEquals(4, db.queryMsgCount("bob"));
        // Deleting the thread also deletes its messages, so the count drops to zero.
        db.deleteThread("bob");
        assertNull(db.queryThread("bob"));
        assertEquals(0, db.queryMsgCount("bob"));
    }

    @Test
    public void unreadCountFollowsReceivedRecalledAndViewedMessages() {
        // Three received messages and one sent: only the received ones count as unread, giving 3.
        db.insertMessage("ann", "Ann", message("r1", 10, SourceType.RECEIVE_MESSAGE, "a"), Type.P2P);
        db.insertMessage("ann", "Ann", message("r2", 20, SourceType.RECEIVE_MESSAGE, "b"), Type.P2P);
        db.insertMessage("ann", "Ann", message("r3", 30, SourceType.RECEIVE_MESSAGE, "c"), Type.P2P);
        db.insertMessage("ann", "Ann", message("s1", 40, SourceType.SEND_MESSAGE, "d"), Type.P2P);
        assertEquals(3, db.queryThread("ann").newmsgcount);

        // Recalling r2 returns it with TYPE_REPEAL. The stored copy gets empty text and flag "0",
        // so unread drops to 2. An unknown id returns null.
        SIXmppMessage recalled = db.repealMessage("ann", "r2");
        assertEquals(ContentType.TYPE_REPEAL, recalled.contentType);
        SIXmppMessage stored = db.queryMessageOfThreadById("ann", "r2", "me");
        assertEquals(ContentType.TYPE_REPEAL, stored.contentType);
        assertEquals("", stored.textContent);
        assertEquals("0", stored.newMsgFlag);
        assertEquals(2, db.queryThread("ann").newmsgcount);
        assertNull(db.repealMessage("ann", "missing"));

        // With "15", only r1, at time 10, is returned as viewed; r3, at time 30, is not, so the
        // recount gives 1. The one-argument form then marks r3, leaving 0.
        assertEquals(Arrays.asList("r1"), ids(db.updateRecvMsgView("ann", "15")));
        assertEquals(1, db.updNewMsgCount("ann"));
        assertEquals(Arrays.asList("r3"), ids(db.updateRecvMsgView("ann")));
        assertEquals(0, db.queryThread("ann").newmsgcount);
    }

    @Test
    public void sendStatusMovesOnlyForward() {
        db.insertMessage("cat", "Cat", message("a", 100, SourceType.SEND_MESSAGE, "1"), Type.P2P);
        db.insertMessage("cat", "Cat", message("b", 200, SourceType.SEND_MESSAGE, "2"), Type.P2P);
        db.insertMessage("cat", "Cat", message("c", 300, SourceType.SEND_MESSAGE, "3"), Type.P2P);
        // The updates come out of order. After b is marked read, a, which is older at time 100,
        // also reads as read, while c, at time 300, stays sent. A later "sent" on b and "error" on
        // c change nothing.
        db.updateMessageStatusSended("cat", "a");
        db.updateMessageStatusArrived("cat", "b");
        db.updateMessageStatusSended("cat", "c");
        db.updateMessageStatusReaded("cat", "b");
        db.updateMessageStatusSended("cat", "b");
        db.updateMessageStatusError("cat", "c");

        assertEquals(SendStatus.STATUS_READED, db.queryMessageOfThreadById("cat", "a", "me").status);
        assertEquals(SendStatus.STATUS_READED, db.queryMessageOfThreadById("cat", "b", "me").status);
        assertEquals(SendStatus.STATUS_SENT, db.queryMessageOfThreadById("cat", "c", "me").status);

        // The JSON's noreadlist with two entries stores noread_count "2"; an empty list marks the
        // message read.
        db.updateMessageReadids("cat", "c", "{\"noreadlist\":[\"x\",\"y\"]}");
        assertEquals("2", db.queryMessageOfThreadById("cat", "c", "me").noread_count);
        db.updateMessageReadids("cat", "c", "{\"noreadlist\":[]}");
        assertEquals(SendStatus.STATUS_READED, db.queryMessageOfThreadById("cat", "c", "me").status);

        db.insertMessage("cat", "Cat", message("d", 400, SourceType.SEND_MESSAGE, "4"), Type.P2P);
        // d was never updated after insert, so clearing the sending messages turns it into an
        // error.
        db.clearSendingMsg();
        assertEquals(SendStatus.STATUS_ERROR, db.queryMessageOfThreadById("cat", "d", "me").status);

        // Urge status also moves one way only: UNURGE after URGE leaves URGE.
        db.updateMessageUrgeStatus("cat", "d", SIXmppMessage.UrgeStatus.URGE);
        db.updateMessageUrgeStatus("cat", "d", SIXmppMessage.UrgeStatus.UNURGE);
        assertEquals(SIXmppMessage.UrgeStatus.URGE, db.queryMessageOfThreadById("cat", "d", "me").urgestatus);
    }

    @Test
    public void audioMessageKeepsItsNameWhenThePathIsSaved() {
        // A received audio message is stored with clicked "1"; marking it clicked sets "0", and
        // saving the local path keeps audioName.
        SIXmppMessage audio = message("v1", 10, SourceType.RECEIVE_MESSAGE, null);
        audio.contentType = ContentType.TYPE_AUDIO;
        audio.audioName = "voice.amr";
        audio.audioFileId = "group1/M00/voice";
        db.insertMessage("dan", "Dan", audio, Type.P2P);
        assertEquals("1", db.queryMessageOfThreadById("dan", "v1", "me").clicked);

        db.updateMessageAudioPath("dan", "v1", "/sdcard/oncon/temp/voice.amr");
        db.updateMessageClicked("dan", "v1");
        SIXmppMessage stored = db.queryMessageOfThreadById("dan", "v1", "me");
        assertEquals("/sdcard/oncon/temp/voice.amr", stored.audioPath);
        assertEquals("voice.amr", stored.audioName);
        assertEquals("0", stored.clicked);
    }

    @Test
    public void groupsKeepMembersOwnersAndSettings() {
        SIXmppGroupInfo g = new SIXmppGroupInfo();
        g.groupid = "g1";
        g.name = "Team";
        g.owners = new ArrayList<>(Arrays.asList("me"));
        g.members = new ArrayList<>(Arrays.asList("me", "bob"));
        db.group_insertGroup(g);
        // Adding ann appends her, re-adding bob adds no duplicate, and kicking me removes it from
        // both members and owners. push is set to "0", while tone, never set, reads "1".
        db.group_addMember("g1", "ann");
        db.group_addMember("g1", "bob");
        db.group_kickMember("g1", "me");
        db.groupSetMoreAttributes("g1", "push", "0");
        db.group_setNickname("g1", "Team 2");

        SIXmppGroupInfo stored = db.getGroupById("g1");
        assertEquals(Arrays.asList("bob", "ann"), stored.members);
        assertEquals(new ArrayList<String>(), stored.owners);
        assertEquals("0", stored.push);
        assertEquals("1", stored.tone);
        assertEquals("Team 2", stored.name);
        assertEquals(1, db.group_queryAll().size());

        // A message with a null type, for an id stored as a group, creates a GROUP thread.
        db.insertMessage("g1", "Team 2", message("m1", 5, SourceType.RECEIVE_MESSAGE, "hi"), null);
        assertEquals(Type.GROUP, db.queryThread("g1").type);
        // Deleting the group also deletes its conversation.
        db.group_deleteGroup("g1");
        assertFalse(db.group_isGroup("g1"));
        assertNull(db.queryThread("g1"));
    }

    @Test
    public void aMentionInTheFirstMessageOfAThreadIsMarked() {
        SIXmppMessage m = message("at1", 5, SourceType.RECEIVE_MESSAGE, "@me hi");
        // atList names the current account, so the first message of the new thread g9 sets
        // atStatus to 1; at stays -1, failing, if no g9 thread is listed.
        m.atList = new ArrayList<>(Arrays.asList("me"));
        assertTrue(db.insertMessage("g9", "G9", m, Type.GROUP));
        int at = -1;
        for (SIXmppThreadInfo t : db.queryAllThreads()) {
            if ("g9".equals(t.username)) {
                at = t.atStatus;
            }
        }
        assertEquals(1, at);
    }
}
