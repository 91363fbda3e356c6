package com.cjt2325.cameralibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.CameraCaptureListener;
import unnamed.CameraErrorListener;

/**
 * Stand-in for the cjt2325 camera library's card-scanning camera view (a device, not the real camera): a preview
 * area with the tip, a shutter that hands the screen the preview's picture as a capture would, and a button to
 * leave. c() opens the camera (the screen's resume; with no camera the screen is told to exit), d() closes it
 * (pause); the shutter works only while open. Recording is not stood in.
 */
public class JCameraView4Scan extends FrameLayout {

    private final TextView tipView;

    private CameraCaptureListener captureListener;

    private CameraErrorListener errorListener;

    private boolean open;

    public JCameraView4Scan(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout buttons = new LinearLayout(context);
        Button exit = new Button(context);
        exit.setText("×");
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captureListener != null) {
                    captureListener.onExit();
                }
            }
        });
        Button shutter = new Button(context);
        shutter.setText("○");
        shutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        buttons.addView(exit);
        buttons.addView(shutter);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** where videos would go; the stand-in records none */
    public void setSaveVideoPath(String path) {
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /** the video bit rate; the stand-in records none */
    public void setMediaQuality(int bitRate) {
    }

    public void setErrorLisenter(CameraErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(CameraCaptureListener listener) {
        captureListener = listener;
    }

    /** opens the camera; without one the error listener is told to exit */
    public void c() {
        open = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        if (!open && errorListener != null) {
            errorListener.onExit();
        }
    }

    /** closes the camera */
    public void d() {
        open = false;
    }

    /** the shutter: the preview's picture to the capture listener, when the camera is open */
    public void capture() {
        if (!open || captureListener == null) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(picture));
        captureListener.onCapture(picture);
    }
}
