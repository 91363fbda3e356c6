/*
 * Floating, draggable widget that shows the elapsed time of the current call. It is visible only
 * while an outgoing call is streaming and the callee username starts with "2*" or "3*". A
 * CallManager listener and a one-second Timer post messages to uiHandler, so visibility and the
 * duration text change on the handler's thread. Touch handling moves the widget inside its parent,
 * snaps it to a side and fades it after a pause. A tap without dragging opens a screen chosen by
 * the remote username prefix. release() detaches the listener and stops the timers and pending
 * messages.
 */
package com.ralreno.oncon.app.sip.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import unnamed.CallRecord;
import unnamed.SearchPresenterStub;
import unnamed.CallManager;

public class ConfDragFloatButton extends LinearLayout {

    TextView durationView;
    CoreListenerStub callListener;
    Timer timer;
    TimerTask timerTask;
    /**
     * Read once from application resources when the class loads. It is the gap kept from the side
     * when the widget snaps.
     */
    public static int edgeMargin =  MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp10);

    public ConfDragFloatButton(Context context) {
        super(context);
        initView();
    }

    public ConfDragFloatButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConfDragFloatButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_sip_callstatus_dragfloatbtn,this);

        durationView = (TextView) findViewById(R.id.content);

        // The widget starts hidden until a call-state change shows it.
        hideFloatButton();

        callListener = new CoreListenerStub(){
            @Override
            public void onCallStateChanged(Core lc, Call call, Call.State cstate, String message) {
                // Only a message is sent here; the UI work runs later in handleMessage.
                uiHandler.sendEmptyMessage(UI_REFRESH_CALL_STATE_CHANGE);
            }
        };

        CallManager.addListener(callListener);
    }

    // 注销通话状态监听
    public void release(){
        if(callListener != null){
            CallManager.removeListener(callListener);
        }
        stopTimers();
        fadeHandler.removeCallbacks(fadeRunnable);
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void refreshCallState(){
        try{
            if(CallManager.getCore() == null){
                hideFloatButton();
                return;
            }

            // The widget is shown only for a call that is streaming, not incoming, and whose
            // to-address username has one of the conference prefixes. Every other case hides it.
            Call call = CallManager.getCore().getCurrentCall();
            if(call != null){
                if(call.getState() != Call.State.StreamsRunning){
                    hideFloatButton();
                }else if(Call.Dir.Incoming.toString().equals(call.getDir().toString())){
                    hideFloatButton();
                }else{
                    String callname = call.getCallLog().getToAddress().getUsername();
                    if(callname.startsWith("2*") || callname.startsWith("3*") ){
                        showFloatButton();
                    }else{
                        hideFloatButton();
                    }
                }
            }else{
                hideFloatButton();
            }
        }catch (Throwable e){
            Log.printException(e);
        }
    }

    private void showFloatButton(){
        setVisibility(View.VISIBLE);
        updateDuration();
        // Stopping before starting keeps a single timer alive when repeated state changes show the
        // widget again.
        stopTimers();
        startTimers();
    }

    private void hideFloatButton(){
        setVisibility(View.GONE);
        stopTimers();
    }

    private void stopTimers(){
        if(timer != null){
            timer.cancel();
        }
        if(timerTask != null){
            timerTask.cancel();
        }
    }

    private void startTimers(){
        // A new Timer is created on each start because a cancelled Timer cannot be scheduled
        // again.
        timer = new Timer(false);
        timerTask = new TimerTask(){
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(UI_REFRESH_DURATION);
            }
        };
        // The first tick runs at once, then one runs every second.
        timer.schedule(timerTask,0,1000);
    }

    private void click(){
        try{
            if(CallManager.getCore()== null){
                hideFloatButton();
                return;
            }
            Call call = CallManager.getCore().getCurrentCall();
            if(call != null){
                // The remote address, not the call log's to-address, decides where a tap goes.
                String callname = call.getRemoteAddress().getUsername();
                if(callname.startsWith("2*") || callname.startsWith("3*") ){
                    // The two-character prefix is dropped and the text is cut at the next '*'
                    // found after index 0. For example, "3*1234*5" becomes "1234*5" and then
                    // "1234".
                    String intentadd = callname.substring(2);
                    if(intentadd.indexOf("*") > 0){
                        intentadd = intentadd.substring(0,intentadd.indexOf("*"));
                    }
                    SearchPresenterStub stub = new SearchPresenterStub(getContext());
                    stub.joinConference("", intentadd, CallRecord.CallMediaType.VIDEO);
                }else if(callname.startsWith("1*")) {
                    Intent intent = new Intent(getContext(), IMIntercomActivity.class);
                    getContext().startActivity(intent);
                }else {
                    Intent incall = new Intent(getContext(), IncallActivity.class);
                    incall.putExtra("VideoEnabled", false);
                    // A new-task flag is added because the context of a view may not be an
                    // activity.
                    incall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(incall);
                }
            }else{
                hideFloatButton();
            }
        }catch (Throwable e){
            Log.printException(e);
        }
    }

    private void updateDuration(){
        try{
            if(CallManager.getCore() == null){
                hideFloatButton();
                return;
            }
            Call call = CallManager.getCore().getCurrentCall();
            if(call != null){
                // The checks match refreshCallState, so a call that stops qualifying hides the
                // widget on the next tick.
                if(call.getState() != Call.State.StreamsRunning){
                    hideFloatButton();
                }else if(Call.Dir.Incoming.toString().equals(call.getDir().toString())){
                    hideFloatButton();
                }else{
                    String callname = call.getCallLog().getToAddress().getUsername();
                    if(callname.startsWith("2*") || callname.startsWith("3*")){
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                        // The duration in seconds is multiplied by 1000 into milliseconds and
                        // formatted in GMT, so it reads as elapsed time. For example, 75 s gives
                        // "00:01:15", shortened to "01:15", while 3725 s stays "01:02:05".
                        format.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
                        String x = format.format(call.getDuration() * 1000);
                        if (x.startsWith("00:")) {
                            x = x.substring(3);
                        }
                        durationView.setText(x);
                    }else{
                        hideFloatButton();
                    }
                }
            }else{
                hideFloatButton();
            }
        }catch (Throwable e){
            Log.printException(e);
        }
    }

    //==========================================================================================
    // 浮动按钮拖拽
    //==========================================================================================
    private ViewGroup parentView;
    private int lastTouchX;
    private int lastTouchY;
    private int parentHeight;
    private int parentWidth;
    private boolean dragging;
    /**
     * Fades the widget to alpha 0.3 a set time after it is released or snapped.
     */
    Handler fadeHandler = new Handler();
    Runnable fadeRunnable = new Runnable() {
        public void run() {
            setAlpha(0.3f);
        }
    };
    // 触摸和拖动时的透明度
    private float finalAlpha = 0.9f;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getRawX();
        int touchY = (int) event.getRawY();
        int eventaction = event.getAction() & MotionEvent.ACTION_MASK;
        // Returned when the widget is not resting at an edge, so that the event is consumed here.
        boolean hasTouch = true;
        switch(eventaction)
        {
            case MotionEvent.ACTION_DOWN:
                setAlpha(finalAlpha);
                this.setPressed(true);
                dragging = false;
                // The parent is asked not to intercept, so a drag is not taken over by scrolling
                // containers.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = touchX;
                lastTouchY = touchY;
                if(getParent() != null){
                    parentView = (ViewGroup) getParent();
                    // Parent bounds are captured on press and used to clamp moves and choose the
                    // snap side.
                    parentHeight = parentView.getHeight();
                    parentWidth = parentView.getWidth();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 靠边
                if (!isAtEdge()) {
                    setPressed(false);
                    snapToEdge(touchX);
                } else {
                    scheduleFade();
                }
                // 拖动时不响应点击
                if (!dragging) {
                    click();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // If the parent had no measured size at press time, the widget is not moved.
                if (parentHeight <= 0.2 || parentWidth <= 0.2){
                    dragging = false;
                    break;
                } else {
                    dragging = true;
                }
                setAlpha(finalAlpha);
                // Deltas are taken from the previous raw position, so each move adds only the step
                // since the last event.
                int dx = touchX - lastTouchX;
                int dy = touchY - lastTouchY;
                // 计算移动的距离
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                if (distance == 0) {
                    dragging = false;
                    break;
                }
                float x = getX() + dx;
                float y = getY() + dy;
                // 检测是否到达边缘 左上右下
                x = x<0?0:x > parentWidth-getWidth() ? parentWidth-getWidth() : x;
                if (y<0) y = 0;
                else if (y+getHeight()>parentHeight) y=parentHeight-getHeight();
                setX(x);
                setY(y);
                lastTouchX = touchX;
                lastTouchY = touchY;
                Log.d("aa", "isDrag="+dragging+"getX="+getX()+";getY="+getY()+";parentWidth="+parentWidth);
                break;
        }
        // At an edge the normal view handling runs; elsewhere the event is consumed.
        return isAtEdge()?super.onTouchEvent(event):hasTouch;
    }

    private boolean isAtEdge() {
        // Only exact positions count as an edge: x of 0, or the widget flush with the parent's
        // right side.
        return !dragging && (getX() == 0 || getX() == parentWidth - getWidth());
    }

    private void snapToEdge(int x) {
        if (x >= parentWidth / 2) {
            // xBy moves by an offset so that the widget ends at parentWidth - width - edgeMargin.
            animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(parentWidth - getWidth() - getX()-edgeMargin).start();
            scheduleFade();
        }  else {
            // The left side animates to edgeMargin.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), edgeMargin);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.start();
            scheduleFade();
        }
    }

    private void scheduleFade() {
        // Removing the pending fade first restarts the two-second delay instead of stacking fades.
        fadeHandler.removeCallbacks(fadeRunnable);
        fadeHandler.postDelayed(fadeRunnable, 2000);
    }


    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_REFRESH_CALL_STATE_CHANGE:
                    refreshCallState();
                    break;
                case UI_REFRESH_DURATION:
                    updateDuration();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Message codes sent by the call listener (state change) and by the timer (duration tick).
     */
    private static final int UI_REFRESH_CALL_STATE_CHANGE = 1002;
    private static final int UI_REFRESH_DURATION = 1001;


}
