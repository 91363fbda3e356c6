package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's PLOnCompletionListener (2.x).
 */
public interface PLOnCompletionListener {
    void onCompletion();
}
