package com.pili.pldroid.player;

/**
 * Stand-in for the PLDroid player's (Qiniu) AVOptions: the player's settings by name, which the stand-in player
 * (a renderer that plays nothing) does not need.
 */
public class AVOptions {

    public void setString(String key, String value) {
    }

    public void setInteger(String key, int value) {
    }
}
