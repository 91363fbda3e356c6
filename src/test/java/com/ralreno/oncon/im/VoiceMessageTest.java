/*
 * Tests voice messages end to end under Robolectric, against a local backend file server and an
 * XMPP server. In the first test, hold-to-talk in a chat records, uploads and sends an audio
 * message that a peer receives. In the second, a received audio bubble downloads its file, then
 * plays it. ShadowSystemClock sets the length of each recording. The media shadows are given
 * durations for the exact file paths, since no real decoding runs. Before each test, the API is
 * pointed at the backend and an ApiRequester is built with the application.
 */
package com.ralreno.oncon.im;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import unnamed.ApiRequester;
import unnamed.ApiUrls;

import static com.ralreno.oncon.im.IMGroupListTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: hold-to-talk in a chat sends the recording; the voice bubble
 * downloads from the file server, then plays.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    private Application app;

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        app = RuntimeEnvironment.getApplication();
        new ApiRequester(app);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void touch(View button, int action) {
        // A single event with zero down and event times at point (10, 10), so only the action
        // changes between calls.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void aRecordedVoiceReachesTheOtherSideAndItsBubblePlays() throws Exception {
        final String me = ImServer.login("voice");
        Peer dan = new Peer("dan");
        LinkedBlockingQueue<Message> got = ChatTest.received(dan);
        final Activity chat = ChatTest.open("1", dan.name);
        IMMessageInputBar bar = (IMMessageInputBar) chat.findViewById(R.id.im_input_bar);
        View talk = chat.findViewById(R.id.im_voice);

        // Pressing shows the amplitude view. Releasing after 500 ms of simulated time shows the
        // too-short title; after 2 more seconds the view hides and no message row is added.
        touch(talk, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, bar.amplitudeView.getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        touch(talk, MotionEvent.ACTION_UP);
        assertEquals("说话时间太短", text(bar.amplitudeView, R.id.zeffect_recordbutton_dialog_title_tv));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.amplitudeView.getVisibility());
        assertEquals(0, ChatTest.rows(chat));

        // No real recording takes place under Robolectric, so the test writes fixed bytes to the
        // input bar's recording path. It then holds for 3 seconds, which is long enough to send.
        touch(talk, MotionEvent.ACTION_DOWN);
        String path = bar.voicePath;
        Files.write(new File(path).toPath(), new byte[] {35, 33, 65, 77, 82, 10, 4, 5, 6});
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        touch(talk, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, bar.amplitudeView.getVisibility());

        // Waits up to 10 seconds for dan's copy. Its oncon:im:message extension names TYPE_AUDIO,
        // and its "audio" attribute is a file id whose download returns 0 and matches the written
        // bytes.
        Message sent = got.poll(10, TimeUnit.SECONDS);
        StandardExtensionElement x = sent.getExtension("x", "oncon:im:message");
        assertEquals("TYPE_AUDIO", x.getAttributeValue("type"));
        File copy = new File(app.getCacheDir(), "copy.amr");
        assertEquals(0, new FastdfsHttp().downloadFile(x.getAttributeValue("audio"), copy.getPath()));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(copy.toPath()));

        await(() -> ChatTest.rows(chat) == 1);
        // Registering 3000 ms for the path makes the bubble show a 3-second label and lets the
        // click start playback.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView list = (ListView) chat.findViewById(R.id.im_messages);
        MiniIlbcPlayerView bubble = (MiniIlbcPlayerView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.im_item_audio);
        assertEquals("3\"", text(bubble, R.id.message_audio_time_s));
        bubble.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(bubble.isPlaying());
        OnconIMCore.getInstance().logout();
        dan.close();
    }

    @Test
    public void receivedVoiceIsDownloadedThenPlayed() throws Exception {
        // Uploading gives a file id. The bubble downloads to FILE_TEMP_DIC plus that id, so the
        // 5000 ms duration is registered for that local path before the bubble asks for it.
        File sent = new File(app.getCacheDir(), "hello.amr");
        Files.write(sent.toPath(), new byte[] {35, 33, 65, 77, 82, 10, 1, 2, 3});
        String fileId = new FastdfsHttp().uploadFile(sent.getPath());
        String local = IMDataDB.FILE_TEMP_DIC + fileId;
        ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(5000, 0));

        final SIXmppMessage message = new SIXmppMessage();
        message.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        message.contentType = SIXmppMessage.ContentType.TYPE_AUDIO;
        message.audioFileId = fileId;
        // Only audioFileId is set, with no local path, so setMessage must start the download.
        final MiniIlbcPlayerView bubble = new MiniIlbcPlayerView(app);
        bubble.setMessage(message);
        // the spinner is queued before the download starts, its end after: run the queue one task at a time up to it
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (bubble.findViewById(R.id.message_audio_progressbar).getVisibility() != View.VISIBLE) {
            assertFalse("no spinner", main.isIdle());
            main.runOneTask();
        }
        // While the spinner shows, the play image is hidden.
        assertEquals(View.GONE, bubble.findViewById(R.id.message_audio_image).getVisibility());

        // Then both the spinner and the download are done: audioPath is the local path, the
        // 5-second label shows, and the bytes match the upload.
        await(() -> bubble.findViewById(R.id.message_audio_progressbar).getVisibility() == View.GONE
                && "5\"".equals(text(bubble, R.id.message_audio_time_r)));
        assertEquals(local, message.audioPath);
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(local).toPath()));

        bubble.togglePlay();
        ShadowLooper.idleMainLooper();
        assertTrue(bubble.isPlaying());
        // Idling 6 seconds, past the registered 5000 ms, lets the player complete and stop.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(bubble.isPlaying());
    }
}
