package com.ralreno.core.util.js;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.NFCCardMainData;
import com.ralreno.oncon.data.NFCCardSubData;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;

/**
 * Answers a page's request for the NFC card the scan screen read: {status, mainData {supportTech, atqa, sak, uid,
 * productName, vendorID}, subData {type, protocol, content}}; status "0" when no card was read. Keeps one shared
 * instance, made anew for the page that asks (a listener given).
 */
public class GetNFC {

    private static GetNFC instance;

    private final GetNFCListener listener;

    public static synchronized GetNFC getInstance(Context ctx, GetNFCListener listener) {
        if (instance == null || listener != null) {
            instance = new GetNFC(ctx, listener);
        }
        return instance;
    }

    private GetNFC(Context ctx, GetNFCListener listener) {
        this.listener = listener;
    }

    /** either may be null */
    public void returnNFCContent(NFCCardMainData main, NFCCardSubData sub) {
        JSONObject json = new JSONObject();
        try {
            boolean read = main != null && !TextUtils.isEmpty(main.uid);
            json.put("status", read ? "1" : "0");
            if (main != null) {
                json.put("mainData", new JSONObject().put("supportTech", main.supportTech).put("atqa", main.atqa)
                        .put("sak", main.sak).put("uid", main.uid).put("productName", main.productName)
                        .put("vendorID", main.vendorID));
            }
            if (sub != null) {
                json.put("subData", new JSONObject().put("type", sub.type).put("protocol", sub.protocol)
                        .put("content", sub.content));
            }
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        if (listener != null) {
            listener.getNFC(json.toString());
        }
    }

    public interface GetNFCListener {
        void getNFC(String json);
    }
}
