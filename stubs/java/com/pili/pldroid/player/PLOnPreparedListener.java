package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's PLOnPreparedListener: the stream is open, after preparedTime ms.
 */
public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
