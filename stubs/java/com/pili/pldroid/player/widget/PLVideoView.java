package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the PLDroid player's (Qiniu) PLVideoView: plays no picture. setVideoPath opens the stream's source on
 * a thread (a file that exists, else a server that answers on the address's port: rtmp 1935, http 80, https 443),
 * then reports prepared or ERROR_CODE_OPEN_FAILED on the UI thread; start, pause and stopPlayback move the state, a
 * start before the stream is open plays it once it is. The buffering indicator shows while the stream opens, the
 * cover until it plays. No frames are decoded: size, buffering, frame, info and completion events never come.
 */
public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.IDLE;
    private View bufferingIndicator;
    private PLOnPreparedListener onPrepared;
    private PLOnErrorListener onError;
    private int opening;
    private boolean startWhenPrepared;
    private View cover;
    private final SurfaceView surface;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surface;
    }

    public void setCoverView(View view) {
        cover = view;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
    }

    public void setOnVideoFrameListener(PLOnVideoFrameListener listener) {
    }

    public void setOnAudioFrameListener(PLOnAudioFrameListener listener) {
    }

    /**
     * The looping flag is ignored in this stub, unlike the real PLVideoView, which plays the
     * stream again from its start when looping is on.
     */
    public void setLooping(boolean looping) {
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setAVOptions(AVOptions avOptions) {
    }

    public void setMediaController(IMediaController controller) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onError = listener;
    }

    public void setVideoPath(final String path) {
        final int attempt = ++opening;
        final long began = SystemClock.elapsedRealtime();
        state = PlayerState.PREPARING;
        showBuffering(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean opened = open(path);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attempt != opening) {
                            return;
                        }
                        showBuffering(false);
                        if (opened) {
                            state = PlayerState.PREPARED;
                            if (startWhenPrepared) {
                                start();
                            }
                            if (onPrepared != null) {
                                onPrepared.onPrepared((int) (SystemClock.elapsedRealtime() - began));
                            }
                        } else {
                            state = PlayerState.ERROR;
                            if (onError != null) {
                                onError.onError(PLOnErrorListener.ERROR_CODE_OPEN_FAILED);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean open(String path) {
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new File(scheme == null ? path : uri.getPath()).isFile();
        }
        int port = uri.getPort() > 0 ? uri.getPort()
                : "rtmp".equals(scheme) ? 1935 : "https".equals(scheme) ? 443 : "http".equals(scheme) ? 80 : -1;
        if (uri.getHost() == null || port < 0) {
            return false;
        }
        try (Socket socket = new Socket()) {
            // Any server that accepts a TCP connection within 3000 ms counts as opened, even if it
            // serves no stream there. The real player opens and reads the stream itself, so it
            // would report an error where this stub reports prepared.
            socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void start() {
        startWhenPrepared = state == PlayerState.PREPARING;
        if (state == PlayerState.PREPARED || state == PlayerState.PAUSED) {
            state = PlayerState.PLAYING;
            if (cover != null) {
                cover.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void pause() {
        if (state == PlayerState.PLAYING) {
            state = PlayerState.PAUSED;
        }
    }

    public void stopPlayback() {
        opening++;
        startWhenPrepared = false;
        showBuffering(false);
        state = PlayerState.IDLE;
    }

    @Override
    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public PlayerState getPlayerState() {
        return state;
    }
}
