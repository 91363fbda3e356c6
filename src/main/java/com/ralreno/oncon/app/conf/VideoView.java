/*
 * Wraps one PLDroid player view for a single conference member, with a head image as cover, a
 * loading view as buffering indicator, and a name label. setupPlayer configures the player for
 * live streams and installs listeners that mostly just log when the debug flag is on. showMember
 * sets who is shown and playVideo starts a stream URL. resume, pause and stopPlayback act on the
 * stored videoPath, which stays empty until a stream starts and is cleared again on stop.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.loadingdrawable.LoadingView;

import net.ossrs.yasea.Constants;

import unnamed.NetworkUtil;

public class VideoView extends FrameLayout {

    PLVideoView videoView;
    HeadImageView coverView;
    LoadingView loadingView;
    TextView nameView;
    NetworkUtil netSwitcher;

    private static String logTag = "PLDroidPlayer";
    /**
     * Both start as empty strings so the equals checks in showMember and playVideo work before the
     * first call.
     */
    String mobile = "";
    String videoPath = "";

    private MessageHandler handler = new MessageHandler();

    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String playerCacheDir = externalStorageRoot + "/PLDroidPlayer";

    public VideoView(Context context) {
        super(context);
        initView();
    }

    public VideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_view,this);
        videoView = (PLVideoView)findViewById(R.id.video);
        // Places the player's surface as a media overlay, above ordinary surface views in the same
        // window.
        videoView.getSurfaceView().setZOrderMediaOverlay(true);
        coverView = (HeadImageView)findViewById(R.id.head);
        coverView.enableClick = false;
        loadingView = (LoadingView)findViewById(R.id.loading);
        nameView = (TextView)findViewById(R.id.name);
        setupPlayer();
    }

    private void setupPlayer(){
        // Hands the loading view and the cover to the player, which then controls their visibility
        // during playback.
        videoView.setBufferingIndicator(loadingView);
        videoView.setCoverView(coverView);
        AVOptions options = new AVOptions();

        // 解码方式：软解
        int codec = 0;

        // Log level is 0 when the live debug flag is set and 2 otherwise. The other options are
        // passed as given, with live-streaming set to 1.
        options.setInteger("log-level", Constants.DEBUG_LIVE_LIB ? 0 : 2);
        options.setInteger("timeout", 10000);
        options.setInteger("mediacodec", codec);
        options.setInteger("live-streaming", 1);
        options.setString("dns-server", "127.0.0.1");


        videoView.setAVOptions(options);

        // 设置 videoview 的用户自定义播放状态和事件的监听器
        videoView.setOnInfoListener(infoListener);
        videoView.setOnVideoSizeChangedListener(videoSizeListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnVideoFrameListener(videoFrameListener);
        videoView.setOnAudioFrameListener(audioFrameListener);
        videoView.setLooping(false);
        videoView.setDisplayAspectRatio(1);
    }

    /**
     * mobile must not be null. A repeat call for the member already shown returns early, so the
     * head image and the label are not reset.
     */
    public void showMember(String mobile,String name){
        if(mobile.equals(this.mobile)){
            return;
        }
        coverView.setMobile(mobile);
        nameView.setText(name);
        this.mobile = mobile;
    }

    /**
     * Restarts only when the URL changed or the player is not playing. A repeat call with the same
     * URL during playback does nothing, while a new URL or a stopped stream reloads the path and
     * shows the cover and loading views again. path must not be null.
     */
    public void playVideo(String path){
        if(!path.equals(videoPath)||!videoView.isPlaying()){
            coverView.setVisibility(VISIBLE);
            loadingView.setVisibility(VISIBLE);
            videoView.setVideoPath(path);
            videoPath = path;
            videoView.start();
        }
    }

    public boolean isPlaying(){
        return videoView.isPlaying();
    }

    /**
     * Does nothing until playVideo has stored a path, and again after stopPlayback clears it.
     */
    public void resume(){
        if(!TextUtils.isEmpty(videoPath)){
            videoView.start();
        }
    }

    public void pause(){
        if(!TextUtils.isEmpty(videoPath)){
            videoView.pause();
        }
    }

    /**
     * Clearing videoPath makes resume and pause do nothing, and makes the next playVideo restart
     * even with the same URL.
     */
    public void stopPlayback(){
        videoView.stopPlayback();
        videoPath = "";
    }

    private void setPosition(int position) {
        videoView.setVerticalScrollbarPosition(position);
    }


    private PLOnInfoListener infoListener = new PLOnInfoListener() {

        @Override
        public void onInfo(int what, int extra) {
            if (Constants.DEBUG_LIVE_LIB) {
                Log.d(logTag, "OnInfo, what = " + what + ", extra = " + extra);
            }

            switch (what) {
                default:
                    break;
            }
        }
    };

    /**
     * errorCode -3, marked as an IO error, returns true while a mobile or Wi-Fi connection is up
     * and false when neither is; any other code returns true. netSwitcher is created lazily from
     * the application instance on the first IO error.
     */
    private PLOnErrorListener errorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e(logTag, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case -3: // IO error
                    if(netSwitcher==null){
                        netSwitcher = new NetworkUtil(MyApplication.getInstance());
                    }
                    Log.e(logTag, "IO Error!");
                    if(netSwitcher.isMobileConnected()||netSwitcher.isWifiConnected()){
                        return true;
                    }else{
                        return false;
                    }
            }
            return true;
        }
    };

    private PLOnCompletionListener completionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            if (Constants.DEBUG_LIVE_LIB) {
                Log.d(logTag, "Play Completed !");
            }
        }
    };

    private PLOnBufferingUpdateListener bufferingListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            if (Constants.DEBUG_LIVE_LIB) {
                Log.d(logTag, "onBufferingUpdate: " + percent);
            }
        }
    };

    private PLOnVideoSizeChangedListener videoSizeListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (Constants.DEBUG_LIVE_LIB) {
                Log.d(logTag, "onVideoSizeChanged: width = " + width + ", height = " + height);
            }
        }
    };

    private PLOnVideoFrameListener videoFrameListener = new PLOnVideoFrameListener() {
        @Override
        public void onVideoFrameAvailable(byte[] frameData, int size, int width, int height, int format, long timestamp) {
            if (Constants.DEBUG_LIVE_LIB) {
                Log.d(logTag, "onVideoFrameAvailable: " + size + ", " + width + " x " + height + ", " + format + ", " + timestamp);
            }
        }
    };

    private PLOnAudioFrameListener audioFrameListener = new PLOnAudioFrameListener() {
        @Override
        public void onAudioFrameAvailable(byte[] frameData, int size, int samplerate, int channels, int datawidth, long timestamp) {
            if (Constants.DEBUG_LIVE_LIB) {
                Log.d(logTag, "onAudioFrameAvailable: " + size + ", " + samplerate + ", " + channels + ", " + datawidth + ", " + timestamp);
            }
        }
    };

    /**
     * Message 1001 hides the cover and the loading view, and 1002 shows them again. The handler is
     * bound to the looper of the thread that built this view, so both cases run there.
     */
    class MessageHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:
                    coverView.setVisibility(GONE);
                    loadingView.setVisibility(GONE);
                    break;
                case 1002:
                    coverView.setVisibility(VISIBLE);
                    loadingView.setVisibility(VISIBLE);
                    break;
            }
        }
    }

}
