package com.baidu.ocr.ui;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;

/**
 * Stand-in for the Baidu OCR UI module's RecognizeService: hands a recognition to the SDK (OCR) and passes its JSON
 * text, or the error's message, to the listener.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recBankCard(Context context, String filePath, final ServiceListener listener) {
        OCR.getInstance(context).recognizeBankCard(filePath, new OnResultListener<String>() {
            @Override
            public void onResult(String result) {
                listener.onResult(result);
            }

            @Override
            public void onError(OCRError error) {
                listener.onResult(error.getMessage());
            }
        });
    }
}
