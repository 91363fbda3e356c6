package com.cjt2325.cameralibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.CameraCaptureListener;
import unnamed.CameraErrorListener;

/**
 * Stand-in for JCameraView of the app's fork of the cjt2325 CameraView library (a device: there is no camera
 * here). The preview is a plain grey scene with the watermark layout (a_4) over it. A tap on the shutter takes a
 * picture, holding it records (at once when only recording is allowed); the picture, or the video file with its
 * first frame, goes to the listener as a capture would. The video file is an MP4 "ftyp" box followed by the first
 * frame as JPEG. c()/d()/e() open, pause and close the camera; it does not open without the CAMERA permission, and
 * recording needs RECORD_AUDIO.
 */
public class JCameraView extends FrameLayout {

    public static final int BUTTON_STATE_ONLY_CAPTURE = 257;
    public static final int BUTTON_STATE_ONLY_RECORDER = 258;
    public static final int BUTTON_STATE_BOTH = 259;

    public WaterMarkLayout a_4;

    private final TextView tipView;
    private String saveVideoPath;
    private long minRecordTime = 1500;
    private int features = BUTTON_STATE_BOTH;
    private int mediaQuality;
    private CameraErrorListener errorListener;
    private CameraCaptureListener captureListener;
    private boolean open;
    private long recordStart = -1;
    private final Runnable startRecord = new Runnable() {
        @Override
        public void run() {
            startRecord();
        }
    };

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        a_4 = new WaterMarkLayout(context);
        addView(a_4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        ((LayoutParams) tipView.getLayoutParams()).bottomMargin = 200;
        TextView shutter = new TextView(context);
        shutter.setText("\u25CF");
        shutter.setTextSize(48);
        shutter.setTextColor(Color.WHITE);
        addView(shutter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        shutter.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    postDelayed(startRecord, features == BUTTON_STATE_ONLY_RECORDER ? 0 : 500);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    removeCallbacks(startRecord);
                    if (recordStart >= 0) {
                        stopRecord();
                    } else {
                        takePicture();
                    }
                }
                return true;
            }
        });
        TextView back = new TextView(context);
        back.setText("\u2190");
        back.setTextSize(32);
        back.setTextColor(Color.WHITE);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captureListener != null) {
                    captureListener.onExit();
                }
            }
        });
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setMinRecordTime(long ms) {
        minRecordTime = ms;
    }

    /** BUTTON_STATE_ONLY_CAPTURE, _ONLY_RECORDER or _BOTH */
    public void setFeatures(int features) {
        this.features = features;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /** the video bit rate */
    public void setMediaQuality(int bitRate) {
        mediaQuality = bitRate;
    }

    public void setErrorLisenter(CameraErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(CameraCaptureListener listener) {
        captureListener = listener;
    }

    /** the watermark's parts: logo, time, place */
    public void a(boolean showWatermark, boolean showTime, boolean showPosition) {
        a_4.a(showWatermark, showTime, showPosition);
    }

    public void setWaterMark(int drawableRes) {
        a_4.setWatermark(drawableRes);
    }

    /** opens the camera (onResume) */
    public void c() {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (errorListener != null) {
                errorListener.onExit();
            }
            return;
        }
        open = true;
    }

    /** pauses the camera (onPause): a recording under way is dropped */
    public void d() {
        open = false;
        recordStart = -1;
        removeCallbacks(startRecord);
    }

    /** closes the camera (onDestroy) */
    public void e() {
        d();
        a_4.a();
    }

    /** the shutter tapped */
    public void takePicture() {
        if (open && features != BUTTON_STATE_ONLY_RECORDER && captureListener != null) {
            captureListener.onCapture(frame());
        }
    }

    /** the shutter held */
    public void startRecord() {
        if (!open || features == BUTTON_STATE_ONLY_CAPTURE || recordStart >= 0) {
            return;
        }
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (errorListener != null) {
                errorListener.onNoAudioPermission();
            }
            return;
        }
        recordStart = SystemClock.uptimeMillis();
    }

    /** the shutter let go: a recording shorter than the minimum is dropped */
    public void stopRecord() {
        if (recordStart < 0) {
            return;
        }
        long time = SystemClock.uptimeMillis() - recordStart;
        recordStart = -1;
        if (time < minRecordTime) {
            tipView.setText("\u5f55\u5236\u65f6\u95f4\u8fc7\u77ed");
            return;
        }
        Bitmap first = frame();
        File file = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            first.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                        'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
                int size = jpeg.size() + 8;
                out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size,
                        'm', 'd', 'a', 't'});
                jpeg.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onExit();
            }
            return;
        }
        if (captureListener != null) {
            captureListener.onRecord(file.getPath(), first, time);
        }
    }

    /** what the lens sees: the grey scene with the watermark stamped at its foot */
    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        if (a_4.showsAnything()) {
            a_4.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(640, MeasureSpec.AT_MOST));
            a_4.layout(0, 0, 480, a_4.getMeasuredHeight());
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(0, 640 - a_4.getMeasuredHeight());
            a_4.draw(canvas);
            requestLayout();
        }
        return bitmap;
    }
}
