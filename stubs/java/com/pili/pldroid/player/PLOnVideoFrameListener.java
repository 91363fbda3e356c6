package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's PLOnVideoFrameListener (2.x).
 */
public interface PLOnVideoFrameListener {
    void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts);
}
