/*
 * Wraps a PLVideoView for Weex pages and reports play, pause, finish and fail events back to the
 * page. The host view is built once with a buffering spinner, an empty controller, and prepared
 * and error listeners; setProperty then drives it. Page properties must arrive in order: rtmpUrl
 * stores the address in src, and only a later playStatus of play hands src to the view, whose
 * prepared callback starts playback. Activity pause and destroy also pause or stop the player and
 * fire the matching event.
 */
package com.ralreno.oncon.weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.core.util.Log;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import unnamed.WeexInstance;

/**
 * video 视频播放器组件
 * 属性：
 * rtmpUrl:视频地址
 * playStatus ：控制播放状态
 * 事件：
 * play 播放
 * pause 暂停
 * finish 结束
 * fail  发生异常
 */
public class YXWXVideo extends WXComponent<PLVideoView> {
    private final String Tag = "YXWXVideoComponent";

    /**
     * Property keys read by setProperty; play, pause, finish and fail are also playStatus values
     * and the names of the events fired to the page.
     */
    private final String RtmpUrl = "rtmpUrl";

    private final String PlayStatus = "playStatus";

    private final String Play = "play";

    private final String Pause = "pause";

    private final String Finish = "finish";

    private final String Fail = "fail";


    private WeexInstance minstance;

    private PLVideoView videoview;

    private ProgressBar mProgressBar;

    /**
     * Stream address stored by rtmpUrl; while it is null, a playStatus of play loads nothing.
     */
    String src;

    public YXWXVideo(WeexInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        minstance = instance;
    }

    public YXWXVideo(WeexInstance instance, WXVContainer parent, BasicComponentData basicComponentData){
        super(instance,parent,basicComponentData);
        minstance = instance;
    }

    @Override
    protected PLVideoView initComponentHostView(@NonNull Context context) {
        videoview = new PLVideoView(context);
        //Setting可根据业务进行修改
        AVOptions options = new AVOptions();
        options.setString("dns-server", "127.0.0.1");
        mProgressBar = new ProgressBar(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mProgressBar.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        // The view shows this spinner while it buffers, and the gravity set on the shared params
        // centres it.
        videoview.setBufferingIndicator(mProgressBar);
        videoview.setAVOptions(options);

        // Every method is empty, so the view's calls to show or attach a controller have no
        // visible effect and nothing is drawn over the video.
        videoview.setMediaController(new IMediaController() {
            @Override
            public void hide() {
            }

            @Override
            public boolean isShowing() {
                return false;
            }

            @Override
            public void setAnchorView(View view) {
            }

            @Override
            public void setEnabled(boolean b) {
            }

            @Override
            public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {
            }

            @Override
            public void show() {
            }

            @Override
            public void show(int i) {
            }
        });

        videoview.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                // Playback starts here, once the player has prepared the path set under playStatus
                // play, and only then is the play event sent.
                videoview.start();
                fireEvent(Play);
                Log.debug(Tag,"准备函数--准备了"+preparedTime+"ms，播放状态"+videoview.getPlayerState());
            }
        });

        videoview.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                if (videoview != null){
                    // The error code is not passed on, so the page only receives a bare fail
                    // event.
                    videoview.stopPlayback();
                }
                fireEvent(Fail);
                return false;
            }
        });

        return videoview;
    }

    @Override
    public void onActivityPause() {
        if (videoview != null) {
            videoview.pause();
        }
        // Pause is fired even when nothing was playing, unlike the playStatus pause case.
        fireEvent(Pause);
        Log.debug(Tag,"videoview暂停");
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        if (videoview != null) {
            videoview.stopPlayback();
        }
        fireEvent(Finish);
        super.onActivityDestroy();
    }

    @Override
    protected boolean setProperty(String key, Object obj) {
        Log.debug(Tag,key+"-----"+obj);
        switch (key) {
            case RtmpUrl:
                src = WXUtils.getString(obj, null);
                Log.debug(Tag,src);
                return true;
            // A value outside the four names matches nothing in the inner switch, and the key is
            // still treated as handled.
            case PlayStatus: {
                String ps = WXUtils.getString(obj, "");
                switch (ps){
                    case Play:{
                        if(src != null){
                            videoview.setVideoPath(src);
                        }
                        Log.debug(Tag,"载入地址"+ src +" 开始缓冲");
                    }
                    break;
                    case Pause:{
                        // Only a playing view is paused and reported, so repeated pause values
                        // send one event.
                        if(videoview.isPlaying()){
                            videoview.pause();
                            fireEvent(Pause);
                            Log.debug(Tag,"载入地址"+ src +" 暂停播放");
                        }
                    }
                    break;
                    case Finish:{
                        videoview.stopPlayback();
                        fireEvent(Finish);
                    }
                    break;
                    case Fail:{
                        //暂时为空，可以自定义处理
                    }
                    break;
                }
                }
            return true;
        }
        return super.setProperty(key, obj);
    }
}
