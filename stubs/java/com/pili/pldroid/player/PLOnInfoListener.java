package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's PLOnInfoListener (2.x).
 */
public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
