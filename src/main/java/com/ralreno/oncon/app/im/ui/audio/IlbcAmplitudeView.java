/*
 * Shows a recording overlay whose background thread polls an IlbcRecorder every 100 ms and hands
 * elapsed time and volume to the UI thread through AmplitudeHandler. start() restores the normal
 * title and spawns the polling thread, and stop() or finishRecording() set the flag that ends it.
 * Volume drives a six-bar level meter. In the last seconds each tick turns the title into a
 * countdown, and reaching the limit stops the recorder and hides the view. showCancel and
 * restoreFromCancel switch a cancel presentation on and off. A recorder must be set before start,
 * because the loop calls it without a null check.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

public class IlbcAmplitudeView extends LinearLayout implements Runnable {

    /**
     * This is shared by every instance and the countdown in MSG_TICK reads it live. Each view
     * copies it into maxDurationMs once, at construction, so a later change alters the countdown
     * but not that view's time-up limit.
     */
    public static int maxDurationSeconds = 60;

    enum RecordState {
        NORMAL, CANCEL, LEFT
    }

    private ImageView cancelIcon;
    private View micLayout;
    private View level1View, level2View, level3View, level4View, level5View,
        level6View;
    private TextView titleText;

    private int maxDurationMs = maxDurationSeconds * 1000;
    private int minDurationMs = 1000;
    /**
     * With 60 and 10, the countdown title appears once ten or fewer whole seconds remain, that is
     * from the 50th second, and it stops changing at zero.
     */
    private int countdownThreshold = 10; // 剩余多长时间开始倒计时(秒)

    /**
     * This is volatile so the loop sees a replacement: when start() assigns a new thread, an older
     * loop fails its identity check and exits.
     */
    private volatile Thread recordThread; // 录音线程
    private long duration = 0; // 录音时长(毫秒)

    private RecordState state = RecordState.NORMAL;

    private final int historyLength = 13;
    private float[] amplitudes = new float[historyLength];

    private boolean stopped = false;
    private IlbcRecorder recorder = null;

    private final int MSG_VOLUME = 100;
    private final int MSG_TICK = 101;
    private final int MSG_TIME_UP = 102;

    public IlbcAmplitudeView(Context context) {
        super(context);
        initViews();
    }

    public IlbcAmplitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public IlbcAmplitudeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_recordbutton_im, this);
        cancelIcon = (ImageView) findViewById(R.id.cancel_iv);
        micLayout = findViewById(R.id.mic_layout);
        level1View = findViewById(R.id.level1);
        level2View = findViewById(R.id.level2);
        level3View = findViewById(R.id.level3);
        level4View = findViewById(R.id.level4);
        level5View = findViewById(R.id.level5);
        level6View = findViewById(R.id.level6);
        titleText = (TextView) findViewById(R.id.zeffect_recordbutton_dialog_title_tv);

        for (int i = 0; i < amplitudes.length; i++) {
            amplitudes[i] = 0;
        }

        // A Handler made without a Looper argument binds to the constructing thread's looper, so
        // the view must be built on the UI thread for handleMessage to touch its views.
        handler = new AmplitudeHandler();
    }

    /**
     * Walking from the end toward index 0 copies each slot from its predecessor before that
     * predecessor is overwritten, which drops the oldest sample. Index 0 then takes the recorder's
     * current amplitude, or 0 with no recorder.
     */
    private void shiftAmplitudes() {
        for (int i = amplitudes.length - 1; i >= 0; --i) {
            if (i == 0) {
                if (recorder != null) {
                    amplitudes[i] = recorder.getRecordAmplitude();// 抖动幅度
                } else {
                    amplitudes[i] = 0;
                }
            } else {
                amplitudes[i] = amplitudes[i - 1];
            }
        }
    }

    AmplitudeHandler handler;

    @Override
    public void run() {
        try {
            while (!stopped && Thread.currentThread() == recordThread) {
                shiftAmplitudes();
                duration = recorder.getRecordDuration();
                // Sending this does not end the loop; the loop ends once the handler's stop() sets
                // the flag.
                if (duration >= maxDurationMs) {
                    handler.sendEmptyMessage(MSG_TIME_UP);
                }
                handler.sendEmptyMessage(MSG_TICK);
                double volume = recorder.getVolume();
                // The volume travels boxed as a Double in msg.obj, which the MSG_VOLUME case
                // unboxes.
                handler.obtainMessage(MSG_VOLUME, volume).sendToTarget();
                // The loop polls ten times a second, and an interrupt during the sleep throws and
                // ends the loop through the catch below.
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // Any exception, including one from a recorder that was never set, is logged and ends
            // the polling thread.
            Log.e(e);
        }
    }

    class AmplitudeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_VOLUME:
                setLevel((Double) msg.obj);
                break;
            case MSG_TICK:
                // The cast binds to duration before the division, giving whole seconds: 52400 ms
                // gives 52, so 8 seconds are left and the title shows 8.
                int seconds = (int) duration / 1000;
                int leftSeconds = maxDurationSeconds - seconds;
                // CANCEL keeps its own title, and entering LEFT freezes the level meter, because
                // setLevel only draws in NORMAL.
                if (leftSeconds <= countdownThreshold && leftSeconds > 0 && state != RecordState.CANCEL) {
                    state = RecordState.LEFT;
                    titleText.setText(getContext().getString(R.string.zeffect_recordbutton_time_left, ""+leftSeconds));
                }
                break;
                case MSG_TIME_UP:
                    recorder.stop();
                    stop();
                    break;
            }
        }
    }

    public void setIlbcRecorder(IlbcRecorder recorder) {
        this.recorder = recorder;
    }

    public void start() {
        stopped = false;
        amplitudes = new float[historyLength];
        // 0 is View.VISIBLE; stop() uses 8, View.GONE.
        setVisibility(0);

        // This restores the normal title and mic layout in case an earlier session ended in cancel
        // or countdown.
        resetState();

        recordThread = new Thread(this);
        recordThread.start();
    }

    public void stop() {
        stopped = true;
        setVisibility(8);
    }

    /**
     * Ends polling, shows the too-short message with the cancel icon in place of the meter, and
     * hides the view a second later. The new Handler binds to the calling thread's looper, so
     * callers need a thread that has one.
     */
    public void finishRecording() {
        stopped = true;

        titleText.setText((getContext().getString(R.string.record_time_short)));
        titleText.setBackgroundColor(Color.TRANSPARENT);
        ((LinearLayout.LayoutParams) titleText.getLayoutParams())
        .topMargin = getResources().getDimensionPixelSize(R.dimen.dp16);

        cancelIcon.setVisibility(View.VISIBLE);
        micLayout.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 1 * 1000);
    }

    /**
     * Bar 1 always shows, and each further bar needs another 10 units of volume, with all six from
     * 50 up; a volume of 34 shows bars 1 to 4. Outside NORMAL the bars keep their last state.
     */
    private void setLevel(double volume) {
        if(micLayout==null || state != RecordState.NORMAL) return;
        level1View.setVisibility(View.VISIBLE);
        if(volume >= 50) {
            level2View.setVisibility(View.VISIBLE);
            level3View.setVisibility(View.VISIBLE);
            level4View.setVisibility(View.VISIBLE);
            level5View.setVisibility(View.VISIBLE);
            level6View.setVisibility(View.VISIBLE);
        }else if(volume >= 40) {
            level2View.setVisibility(View.VISIBLE);
            level3View.setVisibility(View.VISIBLE);
            level4View.setVisibility(View.VISIBLE);
            level5View.setVisibility(View.VISIBLE);
            level6View.setVisibility(View.INVISIBLE);
        }else if(volume >= 30) {
            level2View.setVisibility(View.VISIBLE);
            level3View.setVisibility(View.VISIBLE);
            level4View.setVisibility(View.VISIBLE);
            level5View.setVisibility(View.INVISIBLE);
            level6View.setVisibility(View.INVISIBLE);
        }else if(volume >= 20) {
            level2View.setVisibility(View.VISIBLE);
            level3View.setVisibility(View.VISIBLE);
            level4View.setVisibility(View.INVISIBLE);
            level5View.setVisibility(View.INVISIBLE);
            level6View.setVisibility(View.INVISIBLE);
        }else if(volume >= 10) {
            level2View.setVisibility(View.VISIBLE);
            level3View.setVisibility(View.INVISIBLE);
            level4View.setVisibility(View.INVISIBLE);
            level5View.setVisibility(View.INVISIBLE);
            level6View.setVisibility(View.INVISIBLE);
        }else {
            level2View.setVisibility(View.INVISIBLE);
            level3View.setVisibility(View.INVISIBLE);
            level4View.setVisibility(View.INVISIBLE);
            level5View.setVisibility(View.INVISIBLE);
            level6View.setVisibility(View.INVISIBLE);
        }
    }

    private void notifyTooShort() {
        // Shows a toast only for recordings under one second; otherwise it does nothing.
        if (duration < minDurationMs) {
            Toast.makeText(getContext(), getContext().getResources().getString(cn.zeffectn.view.recordbutton.R.string.zeffect_recordbutton_time_too_short), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public void showCancel() {
        if (state == RecordState.CANCEL) {
            return;
        }
        state = RecordState.CANCEL;

        titleText.setText((getContext().getString(cn.zeffectn.view.recordbutton.R.string.zeffect_recordbutton_releasing_finger_to_cancal_send)));
        titleText.setBackgroundResource(R.drawable.bg_recordbutton_cancel);
        ((LinearLayout.LayoutParams) titleText.getLayoutParams())
        .topMargin = getResources().getDimensionPixelSize(R.dimen.dp16);
        cancelIcon.setVisibility(View.VISIBLE);
        micLayout.setVisibility(View.GONE);
    }

    public void restoreFromCancel() {
        if (state != RecordState.CANCEL) {
            return;
        }
        // This returns to NORMAL even if a countdown was showing, and the next tick restores the
        // countdown title when the remaining time is within the threshold.
        resetState();
    }

    /**
     * Clears the title's background and top margin, hides the cancel icon and shows the meter,
     * undoing both showCancel and finishRecording.
     */
    private void resetState() {
        state = RecordState.NORMAL;

        titleText.setText((getContext().getString(cn.zeffectn.view.recordbutton.R.string.zeffect_recordbutton_finger_up_to_cancal_send)));
        titleText.setBackgroundColor(Color.TRANSPARENT);
        ((LinearLayout.LayoutParams) titleText.getLayoutParams())
        .topMargin = 0;

        cancelIcon.setVisibility(View.GONE);
        micLayout.setVisibility(View.VISIBLE);
    }

}
