package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's PlayerState.
 */
public enum PlayerState {
    IDLE, PREPARING, PREPARED, PLAYING, PAUSED, ERROR
}
