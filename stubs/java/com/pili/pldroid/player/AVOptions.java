package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the PLDroid player's (Qiniu) AVOptions: the player's settings by name.
 */
public class AVOptions {

    private final Map<String, Object> options = new HashMap<String, Object>();

    public void setString(String key, String value) {
        options.put(key, value);
    }

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    public String getString(String key) {
        return (String) options.get(key);
    }
}
