package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Baidu OCR SDK entry (OCR), a plain stand-in for the Baidu recognition cloud, which cannot be had
 * here: initAccessToken hands out a token at once; a bank card picture is checked to be a picture and answered in
 * the cloud's form with no card read ({"log_id", "result": {"bank_card_number": "", "valid_date": "",
 * "bank_card_type": 0 (not recognised), "bank_name": ""}}); a file that is no picture is an error.
 */
public class OCR {

    private static OCR instance;

    private AccessToken token;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        synchronized (this) {
            token = new AccessToken(UUID.randomUUID().toString());
        }
        listener.onResult(token);
    }

    /** the recognition's JSON text; an error without a token or for a file that is no picture */
    public void recognizeBankCard(String imagePath, OnResultListener<String> listener) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        synchronized (this) {
            if (token == null) {
                listener.onError(new OCRError(110, "Access token invalid or no longer valid"));
                return;
            }
        }
        if (bounds.outWidth <= 0) {
            listener.onError(new OCRError(216201, "image format error"));
            return;
        }
        try {
            JSONObject card = new JSONObject().put("bank_card_number", "").put("valid_date", "")
                    .put("bank_card_type", 0).put("bank_name", "");
            listener.onResult(new JSONObject().put("log_id", System.currentTimeMillis()).put("result", card)
                    .toString());
        } catch (JSONException e) {
            listener.onError(new OCRError(216630, e.getMessage()));
        }
    }
}
