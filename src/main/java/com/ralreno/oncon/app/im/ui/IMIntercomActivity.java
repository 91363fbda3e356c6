/*
 * Turns the current call into push-to-talk: the microphone starts muted, is on while the talk
 * button is pressed, and turns off on release or cancel. A listener registered with CallManager
 * shows each state message and finishes the screen on End or Error. Hang-up ends the call and
 * finishes. onDestroy removes the listener and turns the microphone back on, so the call is not
 * left muted after the screen goes.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import unnamed.CallManager;

/**
 * The intercom of a chat (the current "1*" call): the mic is on only while the talk button is held; hang-up ends
 * the intercom; the screen closes when the call ends.
 */
public class IMIntercomActivity extends BaseActivity {

    private TextView statusView;

    private final CoreListenerStub listener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            if (state == Call.State.End || state == Call.State.Error) {
                finish();
            } else {
                statusView.setText(message);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intercom);
        statusView = (TextView) findViewById(R.id.intercom_status);
        final Core core = CallManager.getCore();
        Call call = core == null ? null : core.getCurrentCall();
        // With no core or no current call there is nothing to control, so the screen closes before
        // any listener or touch handler is set.
        if (call == null) {
            finish();
            return;
        }
        // With no display name, the remote username is shown without its first two characters, so
        // "1*1234" shows as "1234".
        String name = call.getRemoteAddress().getDisplayName();
        ((TextView) findViewById(R.id.intercom_name)).setText(
                TextUtils.isEmpty(name) ? call.getRemoteAddress().getUsername().substring(2) : name);
        // The microphone is off from the start; only the touch handler below turns it on.
        core.enableMic(false);
        findViewById(R.id.intercom_talk).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // Returning true for every event keeps the whole gesture here, so the UP or CANCEL
                // that mutes the microphone again reaches this handler; the pressed state is set
                // by hand because the events are consumed.
                if (action == MotionEvent.ACTION_DOWN) {
                    core.enableMic(true);
                    v.setPressed(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    core.enableMic(false);
                    v.setPressed(false);
                }
                return true;
            }
        });
        findViewById(R.id.intercom_hang_up).setOnClickListener(this);
        // Added only after the call checks pass.
        CallManager.addListener(listener);
    }

    @Override
    protected void onDestroy() {
        CallManager.removeListener(listener);
        Core core = CallManager.getCore();
        if (core != null) {
            // Turns the microphone back on in the core, so leaving during a press or while
            // released does not leave it muted.
            core.enableMic(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.intercom_hang_up) {
            CallManager.getCallControl().terminateCurrentCallOrConferenceOrAll();
            finish();
        }
    }
}
