/*
 * Shows a video call's remote video full screen with a small local camera preview, and lets the
 * user zoom and pan the remote image by touch. onAttach registers the fragment with its host call
 * activity. onCreateView places the preview according to that host and routes touches on the
 * remote surface to the gesture detectors, which onResume creates. onStart binds both surfaces to
 * the call core. Pinch, scroll and double tap update shared zoom factor and offset fields and push
 * them to the current call, and onDestroy unbinds and releases everything.
 */
package com.ralreno.oncon.app.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.VideoCallActivity;

import org.linphone.compatibility.Compatibility;
import org.linphone.compatibility.CompatibilityScaleGestureDetector;
import org.linphone.compatibility.CompatibilityScaleGestureListener;
import org.linphone.core.Core;
import org.linphone.utils.LinphoneUtils;

import unnamed.CallManager;

/**
 * @Description: 视频通话Fragment
 */
public class VideoCallFragment extends Fragment implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, CompatibilityScaleGestureListener {
    /**
     * Local camera preview surface, handed to the core as the preview window in onStart.
     */
    public TextureView captureSurface;
    /**
     * Remote video surface; its touch listener drives every zoom gesture, and its size bounds the
     * zoom.
     */
    private TextureView videoSurface;
    /**
     * A zoom factor of 1 means no zoom. Offsets are fractions of the frame from 0 to 1, with 0.5
     * centred. They start at 0.5.
     */
    private float zoomFactor = 1.f;
    private float zoomOffsetX = 0.5f, zoomOffsetY = 0.5f;
    /**
     * Both detectors are rebuilt on each onResume from the attached activity.
     */
    private GestureDetector gestureDetector;
    private CompatibilityScaleGestureDetector scaleDetector;
    private Core core;
    /**
     * Set in onAttach and cleared in onDestroy; used to build the detectors and to forward touches
     * to the host.
     */
    private Activity activity;
    /**
     * Both parameter sets are built on each onCreateView from the capture dimensions, and the host
     * activity's type picks which one the preview gets.
     */
    private RelativeLayout.LayoutParams topRightParams;
    private RelativeLayout.LayoutParams bottomRightParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video, container, false);
        int videocallCaptureWidth = getResources().getDimensionPixelSize(R.dimen.videocall_capture_width);
        int videocallCaptureHeight = getResources().getDimensionPixelSize(R.dimen.videocall_capture_height);
        int videocallCaptureMarginTop = getResources().getDimensionPixelSize(R.dimen.videocall_capture_margintop);
        int videocallCaptureMarginBottom = getResources().getDimensionPixelSize(R.dimen.videocall_capture_marginbottom);
        topRightParams = new RelativeLayout.LayoutParams(videocallCaptureWidth, videocallCaptureHeight);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topRightParams.topMargin = videocallCaptureMarginTop;
        bottomRightParams = new RelativeLayout.LayoutParams(videocallCaptureWidth, videocallCaptureHeight);
        bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomRightParams.bottomMargin = videocallCaptureMarginBottom;
        videoSurface = (TextureView) view.findViewById(R.id.videoSurface);
        captureSurface = (TextureView) view.findViewById(R.id.videoCaptureSurface);
        // Any other host keeps the layout's own parameters for the preview.
        if (getActivity() instanceof VideoCallActivity) {
            captureSurface.setLayoutParams(bottomRightParams);
        } else if (getActivity() instanceof IncallActivity) {
            captureSurface.setLayoutParams(topRightParams);
        }
        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(event);
                }
                // gestureDetector is created in onResume, so this listener depends on the fragment
                // having resumed.
                gestureDetector.onTouchEvent(event);
                if (activity != null) {
                    if (activity instanceof VideoCallActivity) {
                        ((VideoCallActivity) activity).onVideoTouched();
                    } else if (activity instanceof IncallActivity) {
                        ((IncallActivity) activity).onVideoTouched();
                    }
                }
                // Returning true whatever the detectors report consumes the down event, so the
                // view receives the rest of each gesture.
                return true;
            }
        });
        return view;
    }

    public void switchCamera2() {
        CallManager.getVideoManager().switchCamera();
    }

    @Override
    public void onStart() {
        super.onStart();
        core = CallManager.getCore();
        if (core != null) {
            // Remote video goes to videoSurface and the local preview to captureSurface; onDestroy
            // clears both through the same core reference.
            core.setNativeVideoWindowId(videoSurface);
            core.setNativePreviewWindowId(captureSurface);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the activity stored by onAttach; detectors from an earlier resume are replaced
        // here.
        gestureDetector = new GestureDetector(activity, this);
        scaleDetector = Compatibility.getScaleGestureDetector(activity, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onScale(CompatibilityScaleGestureDetector detector) {

        // The scale builds on the previous zoom: a pinch of 1.5 from 1 gives 1.5.
        zoomFactor *= detector.getScaleFactor();
        // The cap is the zoom that lets a 4:3 frame fill the surface in either orientation. For a
        // 1080x1920 surface, 1920/(1080*3/4=810) is about 2.37 and 1080/(1920*3/4=1440) is 0.75,
        // so the cap is 2.37 and the floor is 0.1. The products use int division before the float
        // division.
        float zoomFactor43 = ((float) videoSurface.getHeight()) / (videoSurface.getWidth() * 3 / 4);
        float zoomFactor169 = ((float) videoSurface.getWidth()) / (videoSurface.getHeight() * 3 / 4);
        zoomFactor = Math.max(0.1f, Math.min(zoomFactor, Math.max(zoomFactor43, zoomFactor169)));

        // With no current call the new factor is still stored and is sent with the next zoom call.
        if (CallManager.getCore().getCurrentCall() != null) {
            CallManager.getCore().getCurrentCall().zoom(zoomFactor, zoomOffsetX, zoomOffsetY);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Panning applies only while zoomed in on an established call; returning false reports the
        // scroll as unhandled.
        if (LinphoneUtils.isCallEstablished(CallManager.getCore().getCurrentCall()) && zoomFactor > 1) {
            // distanceX is the previous x minus the current x, so dragging left raises the x
            // offset; each scroll event moves an offset by 0.01, so going from 0.5 to an edge
            // takes 50 events.
            if (distanceX > 0 && zoomOffsetX < 1) {
                zoomOffsetX += 0.01;
            } else if (distanceX < 0 && zoomOffsetX > 0) {
                zoomOffsetX -= 0.01;
            }
            // The y sign is reversed: dragging down (negative distanceY) raises the y offset.
            if (distanceY < 0 && zoomOffsetY < 1) {
                zoomOffsetY += 0.01;
            } else if (distanceY > 0 && zoomOffsetY > 0) {
                zoomOffsetY -= 0.01;
            }
            // The 0.01 steps can overshoot, for example 0.995 plus 0.01 gives 1.005, so each
            // offset is clamped back into 0 to 1.
            if (zoomOffsetX > 1) zoomOffsetX = 1;
            if (zoomOffsetX < 0) zoomOffsetX = 0;
            if (zoomOffsetY > 1) zoomOffsetY = 1;
            if (zoomOffsetY < 0) zoomOffsetY = 0;

            CallManager.getCore().getCurrentCall().zoom(zoomFactor, zoomOffsetX, zoomOffsetY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (LinphoneUtils.isCallEstablished(CallManager.getCore().getCurrentCall())) {
            // Double tap toggles: from no zoom it jumps straight to the fill factor that caps
            // onScale (about 2.37 on a 1080x1920 surface), and from any other zoom it resets the
            // factor and recentres the offsets.
            if (zoomFactor == 1) {
                float zoomFactor43 = ((float) videoSurface.getHeight()) / (videoSurface.getWidth() * 3 / 4);
                float zoomFactor169 = ((float) videoSurface.getWidth()) / (videoSurface.getHeight() * 3 / 4);
                zoomFactor = Math.max(zoomFactor43, zoomFactor169);
            } else {
                resetZoom();
            }

            CallManager.getCore().getCurrentCall().zoom(zoomFactor, zoomOffsetX, zoomOffsetY);
            return true;
        }
        return false;
    }

    /**
     * Returns the zoom factor to 1 and the offsets to their centred value of 0.5.
     */
    private void resetZoom() {
        zoomFactor = 1;
        zoomOffsetY = 0.5f;
        zoomOffsetX = 0.5f;
    }

    @Override
    public void onDestroy() {
        // Undoes the work of onCreateView, onStart and onResume: the touch listener, the core's
        // window bindings and both detectors are released.
        activity = null;
        captureSurface = null;
        if (videoSurface != null) {
            videoSurface.setOnTouchListener(null);
            videoSurface = null;
        }
        if (core != null) {
            core.setNativeVideoWindowId(null);
            core.setNativePreviewWindowId(null);
        }
        if (gestureDetector != null) {
            gestureDetector.setOnDoubleTapListener(null);
            gestureDetector = null;
        }
        if (scaleDetector != null) {
            scaleDetector.destroy();
            scaleDetector = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers this fragment with the host only when it is one of the two call activities;
        // this runs before onCreateView.
        this.activity = activity;
        if (this.activity != null) {
            if (this.activity instanceof VideoCallActivity) {
                ((VideoCallActivity) this.activity).setVideoCallFragment(this);
            } else if (this.activity instanceof IncallActivity) {
                ((IncallActivity) this.activity).setVideoCallFragment(this);
            }
        }
    }

    /**
     * The remaining gesture callbacks do nothing. Single taps reach the host only through
     * onVideoTouched in the touch listener.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // This result only becomes the detector's return value, and the touch listener ignores
        // that value.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }
}
