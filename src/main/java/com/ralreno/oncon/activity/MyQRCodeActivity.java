/*
 * Shows the user's nickname, bound mobile number, and a QR code of the "desc" extra, or of the
 * mobile number when desc is empty. The nickname is read from the NickNameHelper cache, keyed by
 * the formatted phone. When the cache has none and NICKNAME_QUERY_ENABLED is set, a worker thread
 * asks the server, caches a "0" result and sets it on the UI thread. The code is encoded as UTF-8
 * into a 480-by-480 BitMatrix, then copied pixel by pixel into a bitmap.
 */
package com.ralreno.oncon.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.widget.TitleView;

import java.util.Collections;

import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.StringUtil;

/**
 * 我的二维码：用户的昵称（未缓存时从服务器取）、手机号，及 extra "desc" 的二维码（没有 desc 时为手机号的）
 */
public class MyQRCodeActivity extends BaseActivity {

    /**
     * Width and height in pixels of both the encoded matrix and the bitmap built from it.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        ((TitleView) findViewById(R.id.qrcode_title)).setTitle(getString(R.string.self_qrcode));
        String mobile = AccountData.getInstance().getBindphonenumber();
        String desc = getIntent().getStringExtra("desc");
        final String phone = StringUtil.formatPhone(mobile);
        final NickNameHelper names = new NickNameHelper(AccountData.getInstance().getUsername());
        final TextView name = (TextView) findViewById(R.id.qrcode_name);
        // The first element of find's result is used as the name; when it is empty, the fetch
        // below may fill it in.
        name.setText(names.find(phone)[0]);
        // not yet cached (the "me" tab not shown yet): the name from the server
        if (TextUtils.isEmpty(name.getText()) && AppConstants.NICKNAME_QUERY_ENABLED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request is built with the application context rather than this activity.
                    final ApiResult result = new ApiUrls(MyApplication.getInstance()).getNickname(phone);
                    if ("0".equals(result.getStatus())) {
                        // Cached before it is shown, so a later opening reads it from the store
                        // without a request.
                        names.add(phone, (String) result.getData());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                name.setText((String) result.getData());
                            }
                        });
                    }
                }
            }).start();
        }
        ((TextView) findViewById(R.id.qrcode_mobile)).setText(mobile);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(TextUtils.isEmpty(desc) ? mobile : desc, BarcodeFormat.QR_CODE,
                    QR_SIZE, QR_SIZE, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            // Row-major layout: index i is column i % 480 of row i / 480. For example, i = 481 is
            // column 1 of row 1, matching createBitmap's row width of QR_SIZE.
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = matrix.get(i % QR_SIZE, i / QR_SIZE) ? Color.BLACK : Color.WHITE;
            }
            ((ImageView) findViewById(R.id.qrcode_image)).setImageBitmap(
                    Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // An encoding failure is only logged, and no bitmap is set on the image view.
            Log.error(e);
        }
    }
}
