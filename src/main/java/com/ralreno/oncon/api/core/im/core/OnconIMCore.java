package com.ralreno.oncon.api.core.im.core;

/**
 * The IM core. It counts as started once init has run; until then network changes leave the IM connection alone.
 */
public class OnconIMCore {

    private static OnconIMCore instance;

    private boolean init;

    public static synchronized OnconIMCore getInstance() {
        if (instance == null) {
            instance = new OnconIMCore();
        }
        return instance;
    }

    public boolean hasInit() {
        return init;
    }
}
