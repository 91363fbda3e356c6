package com.ralreno.oncon.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.util.ArrayList;

/**
 * One IM message as the store keeps it: ids, direction, content (text, image, audio, video with names, local
 * paths, file ids and sizes; a location's text is a geo URI, "geo:latitude,longitude", with "?q=" and the address
 * when it has one), send status, read receipts, urge and @ lists. The enums are stored by ordinal.
 * downloadFile fetches a message's file from the file server.
 */
public class SIXmppMessage {

    public enum ContentType {
        TYPE_TEXT, TYPE_IMAGE, TYPE_AUDIO, TYPE_REPEAL, TYPE_LUCKY_PACKET_SEND, TYPE_LOCATION
    }

    public enum SendStatus {
        STATUS_DRAFT, STATUS_SENT, STATUS_ARRIVED, STATUS_READED, STATUS_ERROR
    }

    public enum SourceType {
        SEND_MESSAGE, RECEIVE_MESSAGE
    }

    public enum Device {
        DEVICE_ANDROID
    }

    public enum UrgeStatus {
        UNURGE, URGE
    }

    /** the files of a message that downloadFile fetches */
    public enum DownloadType {
        TYPE_AUDIO, TYPE_IMAGE
    }

    /** hears a download's end, on the main thread */
    public interface OnDownloadFileFinishListener {
        void onDownloadFinish(SIXmppMessage message, boolean result);
    }

    /** hears the end of sending a message's file */
    public interface OnSendFileFinishListener {
        void onSendFileFinish(boolean success);
    }

    public String id;

    public String from;

    public String to;

    public ContentType contentType = ContentType.TYPE_TEXT;

    public long time;

    public String textContent;

    public String imageName;

    public String audioName;

    public String videoName;

    public String imagePath;

    public String thumbnailPath;

    public String audioPath;

    public String videoPath;

    public String imageFileId;

    public String thumbnailFileId;

    public String audioFileId;

    public String videoFileId;

    public long imageFileSize;

    public long audioFileSize;

    public long videoFileSize;

    public SourceType sourceType = SourceType.SEND_MESSAGE;

    public SendStatus status = SendStatus.STATUS_DRAFT;

    public SendStatus oldStatus;

    public Device device = Device.DEVICE_ANDROID;

    public int snapTime;

    /** "1" while a received message is unread */
    public String newMsgFlag;

    public String read_ids;

    public String noread_count;

    public UrgeStatus urgestatus = UrgeStatus.UNURGE;

    public ArrayList<String> atList;

    /** "1" while an audio message is not listened to */
    public String clicked;

    /**
     * downloads the file (audio: audioFileId, image: imageFileId) from the file server into IMDataDB.FILE_TEMP_DIC
     * plus the id, in the background; on success the local path is set (audioPath, imagePath)
     */
    public void downloadFile(Context context, final DownloadType type, final OnDownloadFileFinishListener listener) {
        final String fileId = type == DownloadType.TYPE_IMAGE ? imageFileId : audioFileId;
        final String path = IMDataDB.FILE_TEMP_DIC + fileId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = fileId != null && new FastdfsHttp().downloadFile(fileId, path) == 0;
                if (ok && type == DownloadType.TYPE_IMAGE) {
                    imagePath = path;
                } else if (ok) {
                    audioPath = path;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFinish(SIXmppMessage.this, ok);
                    }
                });
            }
        }).start();
    }
}
