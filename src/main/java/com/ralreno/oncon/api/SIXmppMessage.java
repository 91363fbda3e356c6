package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * One IM message as the store keeps it: ids, direction, content (text, image, audio, video with names, local
 * paths, file ids and sizes), send status, read receipts, urge and @ lists. The enums are stored by ordinal.
 */
public class SIXmppMessage {

    public enum ContentType {
        TYPE_TEXT, TYPE_IMAGE, TYPE_AUDIO, TYPE_REPEAL, TYPE_LUCKY_PACKET_SEND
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
}
