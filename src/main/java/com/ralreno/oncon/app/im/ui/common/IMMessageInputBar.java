package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.googlecode.androidilbc.IlbcRecorder;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.ui.audio.IlbcAmplitudeView;

import java.io.File;

/**
 * A chat's input bar: hold-to-talk, the message input, its send button, the "+" button of the chat's panel, and under
 * them the face panel, whose faces go into the input, and the recording overlay. Holding the talk button records a
 * voice file while the overlay shows; sliding up and letting go cancels it, a recording the overlay calls too short
 * (under a second) is dropped, any other goes to the voice listener.
 */
public class IMMessageInputBar extends LinearLayout {

    /** hears a finished recording: its file */
    public interface OnVoiceListener {
        void onVoice(String path);
    }

    /** how far (px) above the button a finger lets go to cancel */
    private static final int CANCEL_DISTANCE = 100;

    private static final String[] FACES = {"😀", "😂", "😊", "😍", "😉", "😢", "😡", "👍", "👏", "🙏", "🌹", "🎉"};

    public EditText input;

    public Button moreButton;

    public Button sendButton;

    public FacePanel facePanel;

    public IlbcAmplitudeView amplitudeView;

    /** the file being recorded, while the talk button is held */
    public String voicePath;

    private IlbcRecorder recorder;

    private OnVoiceListener voiceListener;

    public IMMessageInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.app_im_message_inputbar, this);
        input = (EditText) findViewById(R.id.im_input);
        moreButton = (Button) findViewById(R.id.im_more);
        sendButton = (Button) findViewById(R.id.im_send);
        facePanel = new FacePanel(context);
        facePanel.setVisibility(View.GONE);
        addView(facePanel);
        amplitudeView = new IlbcAmplitudeView(context);
        amplitudeView.setVisibility(View.GONE);
        addView(amplitudeView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        findViewById(R.id.im_voice).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean up = event.getY() < -CANCEL_DISTANCE;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (up) {
                            amplitudeView.showCancel();
                        } else {
                            amplitudeView.restoreFromCancel();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecording(up);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stopRecording(true);
                        break;
                }
                return true;
            }
        });
    }

    public void setOnVoiceListener(OnVoiceListener listener) {
        voiceListener = listener;
    }

    private void startRecording() {
        new File(IMDataDB.FILE_TEMP_DIC).mkdirs();
        voicePath = IMDataDB.FILE_TEMP_DIC + System.currentTimeMillis() + ".amr";
        recorder = new IlbcRecorder(voicePath);
        try {
            recorder.start();
        } catch (Exception e) {
            Log.e(e);
            recorder = null;
            return;
        }
        amplitudeView.setIlbcRecorder(recorder);
        amplitudeView.start();
    }

    private void stopRecording(boolean cancel) {
        if (recorder == null) {
            return;
        }
        recorder.stop();
        long duration = recorder.getRecordDuration();
        recorder = null;
        boolean tooShort = !cancel && duration < 1000;
        if (tooShort) {
            amplitudeView.finishRecording();
        } else {
            amplitudeView.stop();
        }
        if (cancel || tooShort) {
            new File(voicePath).delete();
        } else if (voiceListener != null) {
            voiceListener.onVoice(voicePath);
        }
    }

    /** the faces to pick, six a row */
    public class FacePanel extends GridView {

        FacePanel(Context context) {
            super(context);
            setNumColumns(6);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    input.getText().insert(input.getSelectionStart(), FACES[position]);
                }
            });
        }

        /** lays the faces out again */
        public void refresh() {
            setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, FACES));
        }
    }
}
