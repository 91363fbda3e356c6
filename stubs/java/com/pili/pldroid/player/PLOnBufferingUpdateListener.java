package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's PLOnBufferingUpdateListener (2.x).
 */
public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
