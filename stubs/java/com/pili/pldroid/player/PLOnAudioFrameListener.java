package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's PLOnAudioFrameListener (2.x).
 */
public interface PLOnAudioFrameListener {
    void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long ts);
}
