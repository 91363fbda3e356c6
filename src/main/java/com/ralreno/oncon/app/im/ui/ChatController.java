/*
 * Keeps a chat screen's list view filled with the thread's latest messages and sends what the user
 * produces. The constructor binds the list and input bar, registers a receiver and loads once.
 * Each reload replaces the list from IMDataDB, reverses it to oldest-first, marks received
 * messages viewed and scrolls to the end. Text, voice, album and camera pictures and locations all
 * go out through send to the chat manager. getView starts one download per missing received
 * picture, and a successful download stores the path and reloads. close must run to unregister the
 * receiver.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppChatManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import unnamed.AlbumImageItem;
import unnamed.AlbumSelectionHolder;
import unnamed.BroadcastHelper;
import unnamed.CameraCaptureResult;
import unnamed.ConfServiceManager;
import unnamed.ContactManager2;
import unnamed.FileUtil;

/**
 * The messages of a chat screen's thread (a person or a group): the store's latest, oldest first, read again at each
 * change the chat manager tells of (the received ones are then marked seen); the input bar's text and voice, and the
 * pictures (album, camera) and the location that the "+" panel's screens answer, go out as messages. A received
 * picture is downloaded when its row is shown.
 */
class ChatController extends BaseAdapter {

    /**
     * At most this many messages are loaded per reload, so older ones cannot be reached from this
     * list.
     */
    private static final int SHOWN = 50;

    private final BaseActivity activity;

    private final SIXmppThreadInfo.Type type;

    private final String threadId;

    private final String name;

    private final ListView list;

    /**
     * Only reload assigns this field, and it replaces the list each time, so the adapter indexes
     * the latest query result.
     */
    private ArrayList<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();

    /** the received pictures being downloaded */
    private final HashSet<String> downloading = new HashSet<String>();

    /**
     * Reloads only when the broadcast's "data" extra equals this thread's id; calling equals on
     * threadId means a missing extra just gives no reload.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (threadId.equals(intent.getStringExtra("data"))) {
                reload();
            }
        }
    };

    /**
     * Needs the activity's content view to be set already, because it looks up R.id.im_messages
     * and R.id.im_input_bar; it registers the receiver, so close has to follow when the screen
     * goes.
     */
    ChatController(BaseActivity activity, SIXmppThreadInfo.Type type, String threadId, String name) {
        this.activity = activity;
        this.type = type;
        this.threadId = threadId;
        this.name = name;
        list = (ListView) activity.findViewById(R.id.im_messages);
        list.setAdapter(this);
        final IMMessageInputBar inputBar = (IMMessageInputBar) activity.findViewById(R.id.im_input_bar);
        inputBar.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputBar.input.getText().toString();
                // Whitespace-only input sends nothing and leaves the field unchanged; otherwise
                // the untrimmed text is sent and the field is cleared.
                if (text.trim().length() > 0) {
                    SIXmppMessage message = new SIXmppMessage();
                    message.textContent = text;
                    send(message);
                    inputBar.input.setText("");
                }
            }
        });
        inputBar.setOnVoiceListener(new IMMessageInputBar.OnVoiceListener() {
            @Override
            public void onVoice(String path) {
                // The voice message takes its path, file name and size from the recorded file on
                // disk at send time.
                SIXmppMessage message = new SIXmppMessage();
                message.contentType = ContentType.TYPE_AUDIO;
                message.audioPath = path;
                message.audioName = new File(path).getName();
                message.audioFileSize = new File(path).length();
                send(message);
            }
        });
        BroadcastHelper.registerReceiver(activity, receiver, new IntentFilter(SIXmppChatManager.ACTION));
        reload();
    }

    /**
     * Each outgoing message goes to the chat manager with this thread's id, display name and type.
     */
    private void send(SIXmppMessage message) {
        ConfServiceManager.getInstance().getChatManager().send(threadId, name, type, message);
    }

    private void sendImage(String path) {
        SIXmppMessage message = new SIXmppMessage();
        message.contentType = ContentType.TYPE_IMAGE;
        message.imagePath = path;
        message.imageName = new File(path).getName();
        message.imageFileSize = new File(path).length();
        send(message);
    }

    /** the "+" panel's answers: the album's pictures, the camera's picture (its videos have no message), a location */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled or failed answer sends nothing, whatever the request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Each picture selected in AlbumSelectionHolder becomes its own image message, in the
        // holder's order.
        if (requestCode == 200100) {
            for (AlbumImageItem item : AlbumSelectionHolder.getSelectedItems()) {
                sendImage(item.imagePath);
            }
        } else if (requestCode == 200102 && CameraCaptureResult.paths != null) {
            for (String path : CameraCaptureResult.paths) {
                if (!path.contains("Thumbnail")) {
                    sendImage(path);
                }
            }
            CameraCaptureResult.paths = null;
        } else if (requestCode == 10086 && data != null) {
            SIXmppMessage message = new SIXmppMessage();
            message.contentType = ContentType.TYPE_LOCATION;
            String address = data.getStringExtra("address");
            message.textContent = "geo:" + data.getDoubleExtra("latitude", 0) + "," + data.getDoubleExtra("longitude", 0)
                    + (TextUtils.isEmpty(address) ? "" : "?q=" + Uri.encode(address));
            send(message);
        }
    }

    /**
     * Undoes the registration made in the constructor; ChatActivity calls this from onDestroy.
     */
    void close() {
        BroadcastHelper.unregisterReceiver(activity, receiver);
    }

    private void reload() {
        // Reads newest-first ("desc") from offset 0, so the limit keeps the latest SHOWN messages;
        // the reverse then puts the oldest at the top.
        messages = IMDataDB.getInstance().queryMsgByLimit(threadId, ConnectionManager.getInstance().getUsername(), 0,
                SHOWN, "desc");
        Collections.reverse(messages);
        // The thread's received messages are marked viewed on every reload, so new messages stay
        // read while the chat is open.
        IMDataDB.getInstance().updateRecvMsgView(threadId);
        notifyDataSetChanged();
        list.setSelection(messages.size() - 1);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public SIXmppMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever a reload shifts the list.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        final SIXmppMessage message = getItem(position);
        // A recycled row is kept only if its tag holds this message's id; otherwise a new row is
        // inflated, so the audio player is set up once per row and is not rebound when the row is
        // reused.
        if (row == null || !message.id.equals(row.getTag())) {
            row = LayoutInflater.from(activity).inflate(R.layout.app_im_message_item, parent, false);
            row.setTag(message.id);
            final MiniIlbcPlayerView audio = (MiniIlbcPlayerView) row.findViewById(R.id.im_item_audio);
            audio.setVisibility(message.contentType == ContentType.TYPE_AUDIO ? View.VISIBLE : View.GONE);
            if (message.contentType == ContentType.TYPE_AUDIO) {
                audio.setMessage(message);
                audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audio.togglePlay();
                    }
                });
            }
        }
        ((TextView) row.findViewById(R.id.im_item_from)).setText(
                ContactManager2.getInstance().getNameResolver().getName(message.from));
        TextView text = (TextView) row.findViewById(R.id.im_item_text);
        ImageView image = (ImageView) row.findViewById(R.id.im_item_image);
        // Text is shown for every type except audio; images get a placeholder string, and
        // locations get a string holding the place from location().
        text.setVisibility(message.contentType == ContentType.TYPE_AUDIO ? View.GONE : View.VISIBLE);
        text.setText(message.contentType == ContentType.TYPE_IMAGE ? activity.getString(R.string.im_image_message)
                : message.contentType == ContentType.TYPE_LOCATION
                ? activity.getString(R.string.im_location_message, location(message.textContent))
                : message.textContent);
        // A picture is shown only once its local file exists; if it does not, and the message has
        // a server file id, a download starts.
        boolean picture = message.contentType == ContentType.TYPE_IMAGE && FileUtil.exists(message.imagePath);
        image.setVisibility(picture ? View.VISIBLE : View.GONE);
        if (picture) {
            text.setVisibility(View.GONE);
            Glide.with(activity).load(new File(message.imagePath)).into(image);
        } else if (message.contentType == ContentType.TYPE_IMAGE && message.imageFileId != null
                && downloading.add(message.id)) {
            message.downloadFile(activity, SIXmppMessage.DownloadType.TYPE_IMAGE,
                    new SIXmppMessage.OnDownloadFileFinishListener() {
                        @Override
                        public void onDownloadFinish(SIXmppMessage downloaded, boolean result) {
                            // The id leaves the set whether or not the download worked, so a
                            // failed picture is tried again the next time its row is drawn.
                            downloading.remove(downloaded.id);
                            if (result) {
                                // The new path is saved to the store before reloading, because
                                // reload rebuilds the messages from the store.
                                IMDataDB.getInstance().updateMessageImagePath(threadId, downloaded.id,
                                        downloaded.imagePath);
                                reload();
                            }
                        }
                    });
        }
        TextView status = (TextView) row.findViewById(R.id.im_item_status);
        // Status shows only on messages this account sent; its text is the im_send_status entry at
        // the status enum's ordinal.
        status.setVisibility(message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE ? View.VISIBLE : View.GONE);
        status.setText(activity.getResources().getStringArray(R.array.im_send_status)[message.status.ordinal()]);
        return row;
    }

    /** a location message's place: its address, else its coordinates */
    private static String location(String geo) {
        // "geo:30.5,114.3?q=A%20B" gives "A B", and "geo:30.5,114.3" gives "30.5,114.3".
        int q = geo.indexOf("?q=");
        return (q >= 0 ? Uri.decode(geo.substring(q + 3)) : geo.substring("geo:".length()));
    }
}
