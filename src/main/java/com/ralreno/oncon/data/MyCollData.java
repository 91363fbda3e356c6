package com.ralreno.oncon.data;

/**
 * One item of the user's favourites; here its voice: the file server's id and the local copy.
 */
public class MyCollData {

    public String voiceFileId;

    public String voicePath;
}
