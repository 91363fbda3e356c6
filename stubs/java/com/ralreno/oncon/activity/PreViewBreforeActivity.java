package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView4Scan;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.io.File;

import unnamed.CacheDirUtil;
import unnamed.CameraCaptureListener;
import unnamed.CameraErrorListener;
import unnamed.FaceApi;

/**
 * Stand-in for the face SDK's capture screen (a device and cloud part, plain stand-in): the camera stand-in's
 * picture is taken as the face, put on the file server and recorded as the user's face at the server, then
 * "Face_RegisterSuccess" is broadcast as the SDK does. The camera opens with the screen; leaving it records nothing.
 */
public class PreViewBreforeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JCameraView4Scan cameraView = new JCameraView4Scan(this, null);
        cameraView.setTip("请正对手机，拍摄人脸");
        setContentView(cameraView);
        cameraView.setErrorLisenter(new CameraErrorListener() {
            @Override
            public void onExit() {
                finish();
            }

            @Override
            public void onNoAudioPermission() {
                finish();
            }
        });
        cameraView.setJCameraLisenter(new CameraCaptureListener() {
            @Override
            public void onCapture(final Bitmap bitmap) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        register(bitmap);
                    }
                }).start();
            }

            @Override
            public void onRecord(String url, Bitmap firstFrame, long time) {
            }

            @Override
            public void onExit() {
                finish();
            }
        });
        cameraView.c();
    }

    private void register(Bitmap face) {
        File file = new File(CacheDirUtil.saveBitmap(this, face));
        String fileId = new FastdfsHttp().uploadFile(file.getPath());
        file.delete();
        final boolean done = fileId != null && "0".equals(new FaceApi(this).registerFace(fileId).getStatus());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    sendBroadcast(new Intent("Face_RegisterSuccess").setPackage(getPackageName()));
                    finish();
                } else {
                    Toast.makeText(PreViewBreforeActivity.this, "人脸采集失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
