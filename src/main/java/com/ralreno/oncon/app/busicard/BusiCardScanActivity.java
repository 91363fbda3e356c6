/*
 * Captures a card picture from the camera view or the gallery picker and returns its image file to
 * the caller as a "path" extra with RESULT_OK. Camera errors and leaving the camera end with
 * RESULT_CANCELED, and the back arrow simply finishes, so a caller gets a path only when an image
 * was produced.
 */
package com.ralreno.oncon.app.busicard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.cjt2325.cameralibrary.JCameraView4Scan;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;

import unnamed.CacheDirUtil;
import unnamed.CameraCaptureListener;
import unnamed.CameraErrorListener;
import unnamed.ImageSelectHelper;

public class BusiCardScanActivity extends BaseActivity {

    private JCameraView4Scan cameraView;
    private TitleView titleView;
    private int cameraRequestCode = 0x101;
    /**
     * Request code for the gallery picker; onActivityResult acts only on this code.
     */
    private int selectImageRequestCode = 0x3e9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_busi_card_scan_activity);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.busicard_scan_title_bg);

        cameraView = (JCameraView4Scan) findViewById(R.id.jcameraview);
        cameraView.setSaveVideoPath(CacheDirUtil.getDir(BusiCardScanActivity.this, 3));
        cameraView.setTip(getString(R.string.busicard_scan_tip));
        cameraView.setMediaQuality(1600000);
        // Both error callbacks, including a missing audio permission, cancel the scan and close
        // the screen.
        cameraView.setErrorLisenter(new CameraErrorListener() {
            @Override
            public void onExit() {
                BusiCardScanActivity.this.setResult(RESULT_CANCELED);
                BusiCardScanActivity.this.finish();
            }

            @Override
            public void onNoAudioPermission() {
                BusiCardScanActivity.this.setResult(RESULT_CANCELED);
                BusiCardScanActivity.this.finish();
            }
        });
        cameraView.setJCameraLisenter(new CameraCaptureListener() {
            @Override
            public void onCapture(Bitmap bitmap) {
                // CacheDirUtil writes the bitmap to the cache, and only the resulting file path
                // goes back in the intent.
                String path = CacheDirUtil.saveBitmap(BusiCardScanActivity.this, bitmap);
                Intent intent = new Intent();
                intent.putExtra("path", path);
                BusiCardScanActivity.this.setResult(RESULT_OK, intent);
                BusiCardScanActivity.this.finish();
            }

            @Override
            public void onRecord(String url, Bitmap firstFrame, long duration) {
                // A recording is not a picture by itself, so its first frame is saved under the
                // recorded file's name and that image path is returned like a photo.
                File file = new File(url);
                String path = CacheDirUtil.saveBitmap(BusiCardScanActivity.this, file.getName(),
                        firstFrame);
                Intent intent = new Intent();
                intent.putExtra("path", path);
                BusiCardScanActivity.this.setResult(RESULT_OK, intent);
                BusiCardScanActivity.this.finish();
            }

            @Override
            public void onExit() {
                // Leaving without a picture returns RESULT_CANCELED, so no caller reads a "path".
                BusiCardScanActivity.this.setResult(RESULT_CANCELED);
                BusiCardScanActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.c();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.d();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (view.getId() == R.id.common_title_TV_right) {
            // Opens the gallery picker with its camera and video options turned off in the extras;
            // the chosen file arrives in onActivityResult.
            Intent intent = new Intent(BusiCardScanActivity.this, FriendCicleSelectImageActivity.class);
            intent.putExtra("need_select", 1);
            intent.putExtra("show_limit_num", "1");
            intent.putExtra("channel", "jsapi_getphoto");
            intent.putExtra("showCamera", false);
            intent.putExtra("showVideo", false);
            intent.putExtra("rate", "1");
            startActivityForResult(intent, selectImageRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or a missing intent leaves the camera screen open. On success the
        // picker's intent is replaced by a new one carrying only the resolved "path", the same
        // shape the camera callbacks return.
        if (requestCode == selectImageRequestCode && resultCode == RESULT_OK && null != intent) {
            String sdFile = ImageSelectHelper.get(BusiCardScanActivity.this).getPath(intent);
            intent = new Intent();
            intent.putExtra("path", sdFile);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
