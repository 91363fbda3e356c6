/*
 * Lays out up to four live video slots and places the local camera preview over the slot of the
 * signed-in user. setConf sizes each VideoView from the screen width and the panel height, and
 * matches each member's mobile against the account's bound number. It plays the stream URL of
 * every other member and collapses the slots beyond the member count. setSrsCameraView must be
 * called before setConf whenever the user is among the members, because that branch moves and
 * resizes the camera view. Long presses on a slot or on the camera report a member's mobile to
 * listener.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;

import net.ossrs.yasea.SrsCameraView;

import unnamed.ConfInfo;
import unnamed.ConfMember;
import unnamed.ContactManager2;
import unnamed.ContactNameResolver;

public class VideoPannel extends LinearLayout {

    SrsCameraView cameraView;

    OnMemberLongPressListener listener;

    /**
     * Screen width in pixels, from the display metrics read in init.
     */
    int width;

    /**
     * Panel height, taken from getHeight by setConf while it is still zero. Once it is nonzero it
     * is kept, so later size changes of the panel are not picked up.
     */
    int height;

    ConfInfo conf;

    ArrayList<VideoView>videoViews = new ArrayList<>();

    ArrayList<LinearLayout> videoLayouts = new ArrayList<>();

    ContactNameResolver nameResolver;

    public VideoPannel(Context context) {
        super(context);
        init();
    }

    public VideoPannel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPannel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPannel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel,this);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        videoLayouts.add((LinearLayout) findViewById(R.id.videoL));
        videoLayouts.add((LinearLayout) findViewById(R.id.videoL2));
        videoLayouts.add((LinearLayout) findViewById(R.id.videoL3));
        videoLayouts.add((LinearLayout) findViewById(R.id.videoL4));
        videoViews.add((VideoView) findViewById(R.id.videoView));
        videoViews.add((VideoView) findViewById(R.id.videoView2));
        videoViews.add((VideoView) findViewById(R.id.videoView3));
        videoViews.add((VideoView) findViewById(R.id.videoView4));
        for (final VideoView videoView : videoViews){
            videoView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(listener!=null){
                        // Reads videoView.mobile at press time, so it reports whichever member
                        // showMember last put in that slot. Returning false leaves the long click
                        // unconsumed.
                        listener.onMemberLongPress(videoView.mobile);
                    }
                    return false;
                }
            });
        }
        nameResolver = ContactManager2.getInstance().getNameResolver();
    }

    public void setSrsCameraView(SrsCameraView srsCameraView){
        cameraView = srsCameraView;
    }

    /**
     * Can be called again on every member change, because slots are reconfigured in place.
     * VideoView.playVideo skips a restart when the URL is unchanged and the stream is still
     * playing.
     */
    public void setConf(ConfInfo conf){
        this.conf = conf;
        if(this.height==0){
            this.height = getHeight();
        }
        LinearLayout.LayoutParams pVideoLayout = null;
        FrameLayout.LayoutParams pCameraView = null;
        int margin = 0;

        // With one member, the slot fills the panel and the camera becomes a square of side width,
        // centred vertically. For example, width 1080 and height 1920 give a 1080x1080 camera with
        // 420 px above and below.
        if(conf.members.size()==1){
            pVideoLayout = new LayoutParams(width,height);
            pCameraView = new FrameLayout.LayoutParams(width, height>width?width:height);
            if(height>width){
                margin = (height-width)/2;
                pCameraView.bottomMargin = margin;
                pCameraView.topMargin = margin;
            }
        }else{
            // With several members, each slot takes half the width and half the height, and the
            // camera becomes a square of side l in its cell. For example, a 1080x1600 panel gives
            // 540x800 cells and a margin of (800-540)/2 = 130. That margin is applied below as a
            // top margin in top cells and as a bottom margin in bottom cells, which centres the
            // square vertically.
            pVideoLayout= new LayoutParams(width/2,height/2);
            int l = width/2;
            int h = height/2;
            margin = (h-l)/2;
            pCameraView = new FrameLayout.LayoutParams(l,h>=l?l:h);
            pCameraView.topMargin = 0;
            pCameraView.bottomMargin = 0;
        }
        boolean self = false;
        // Only the first four members get slots; any further members are not shown.
        for(int i = 0;i<4;i++){
            int num = conf.members.size();
            if(conf.members.size()>i){
                final ConfMember member = conf.members.get(i);
                // A case-insensitive match with the account's bound phone number marks the
                // signed-in user, whose cell shows the local camera instead of a stream.
                if(AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(member.mobile)){
                    cameraView.bringToFront();
                    cameraView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(listener!=null){
                                listener.onMemberLongPress(member.mobile);
                            }
                            return false;
                        }
                    });
                    // The own slot is made INVISIBLE rather than GONE, so it keeps its cell size
                    // and the other slots do not shift.
                    videoViews.get(i).setVisibility(INVISIBLE);
                    videoViews.get(i).videoView.getSurfaceView().setVisibility(INVISIBLE);
                    videoViews.get(i).setLayoutParams(pVideoLayout);
                    // Gravity picks the cell. With two members the cells sit side by side, so the
                    // camera is only centred vertically. With three members, the third cell is
                    // centred horizontally at the bottom.
                    if(i == 0){
                        if(num==1){
                            pCameraView.gravity = Gravity.CENTER;
                        } else if(num==2){
                            pCameraView.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        }else{
                            pCameraView.gravity = Gravity.LEFT|Gravity.TOP;
                            pCameraView.topMargin = margin;
                        }
                    }else if(i == 1){
                        if(num==2){
                            pCameraView.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        }else {
                            pCameraView.gravity = Gravity.RIGHT | Gravity.TOP;
                            pCameraView.topMargin = margin;
                        }
                    }else if(i == 2){
                        if(num==3) {
                            pCameraView.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            pCameraView.bottomMargin = margin;
                        }else{
                            pCameraView.gravity = Gravity.LEFT | Gravity.BOTTOM;
                            pCameraView.bottomMargin = margin;
                        }
                    }else if(i == 3){
                        pCameraView.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        pCameraView.bottomMargin = margin;
                    }
                    cameraView.setLayoutParams(pCameraView);
                    if(videoViews.get(i).isPlaying()){
                        videoViews.get(i).stopPlayback();
                    }
                    self = true;
                }else{
                    videoViews.get(i).setVisibility(VISIBLE);
                    videoViews.get(i).videoView.getSurfaceView().setVisibility(VISIBLE);
                    videoViews.get(i).setLayoutParams(pVideoLayout);
                    videoViews.get(i).showMember(member.mobile,nameResolver.getName(member.mobile));
                    videoViews.get(i).playVideo(member.playUrl);
                }
            }else{
                // Unused slots shrink to 0x0 so the remaining slots take the space, and any stream
                // in them is stopped.
                videoViews.get(i).setVisibility(GONE);
                videoViews.get(i).videoView.getSurfaceView().setVisibility(GONE);
                videoViews.get(i).setLayoutParams(new LinearLayout.LayoutParams(0,0));
                if(videoViews.get(i).isPlaying()){
                    videoViews.get(i).stopPlayback();
                }
            }
        }
        // When the user is not among the members, the panel itself, not the camera view, is
        // brought to the front of its parent.
        if(!self){
            bringToFront();
        }
    }

    /**
     * Each of these three loops walks the four slots in order and stops at the first slot that
     * throws, which leaves the later slots unchanged.
     */
    public void startAll(){
        for(int i = 0;i<4;i++){
            try {
                videoViews.get(i).resume();
            } catch (Throwable e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Only slots holding a stream path are paused; see VideoView.pause.
     */
    public void pauseAll(){
        for(int i = 0;i<4;i++){
            try {
                videoViews.get(i).pause();
            } catch (Throwable e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Only playing slots are stopped. Stopping clears a slot's path, so startAll will not resume
     * that slot.
     */
    public void stopAll(){
        for(int i = 0;i<4;i++){
            try {
                if(videoViews.get(i).isPlaying()){
                    videoViews.get(i).stopPlayback();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Receives the mobile of the member whose slot was long-pressed, or of the own member when the
     * camera was.
     */
    public interface OnMemberLongPressListener {
        void onMemberLongPress(String mobile);
    }
}
