package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's PLOnErrorListener (2.x, one argument): the stream failed with errorCode.
 */
public interface PLOnErrorListener {

    int ERROR_CODE_OPEN_FAILED = -2;

    boolean onError(int errorCode);
}
