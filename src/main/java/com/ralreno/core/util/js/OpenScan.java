/*
 * Starts a barcode scanner through the SCAN intent action and turns its result into JSON for the
 * page's listener. The scan screen is launched via ResultFragment, which reports null when there
 * is no screen in front, when no app handles the intent, or when the scan is cancelled. All of
 * these give status "0".
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * 扫一扫：打开二维码扫描（ZXing 式的扫描 intent），把扫到的文字交给页面：{status:"1", result}，取消或没有扫描
 * 程序时 {status:"0"}。同一时间一个，用完 clear。
 */
public class OpenScan {

    public interface OpenScanListener {
        void openScan(String json);
    }

    private static OpenScan instance;

    private final Context context;
    private final OpenScanListener listener;

    private OpenScan(Context context, OpenScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only the first call's context and listener are kept. Later calls get the same object until
     * clear() drops it, so clear must run before a scan for a different page.
     */
    public static synchronized OpenScan getInstance(Context context, OpenScanListener listener) {
        if (instance == null) {
            instance = new OpenScan(context, listener);
        }
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }

    /** barcode: bar codes too, else QR codes only */
    public void openScanWeex(boolean barcode) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // SCAN_MODE is set only when bar codes are not wanted; with barcode true, no mode extra is
        // sent.
        if (!barcode) {
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        }
        ResultFragment.start(context, intent, new ResultFragment.ResultListener() {
            @Override
            public void onResult(Intent data) {
                JSONObject json = new JSONObject();
                try {
                    // SCAN_RESULT carries the decoded text. A missing extra is treated like a
                    // cancel.
                    String text = data == null ? null : data.getStringExtra("SCAN_RESULT");
                    json.put("status", text == null ? "0" : "1");
                    if (text != null) {
                        json.put("result", text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is called on every path, even when building the JSON threw, in
                // which case the string may lack fields.
                listener.openScan(json.toString());
            }
        });
    }
}
