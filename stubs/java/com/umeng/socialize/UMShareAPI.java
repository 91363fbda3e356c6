package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for UMeng's share SDK entry (UMShareAPI). The SDK hands the result of a share platform's screen to the
 * share waiting for it; this stand-in opens no platform screen, so no share ever waits and results are let go.
 */
public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
