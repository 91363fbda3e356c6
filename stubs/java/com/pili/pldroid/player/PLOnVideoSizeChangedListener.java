package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's PLOnVideoSizeChangedListener (2.x).
 */
public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
