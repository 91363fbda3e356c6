/*
 * Renders one voice-message bubble: it styles itself left or right by message direction, resolves
 * the audio path, downloads a missing file, shows the length and widens the bubble with it.
 * Playback is routed by extension: .amr and .caf go to a static IlbcPlayer and everything else to
 * a static MediaPlayer, both shared by all instances. togglePlay starts or stops. Starting posts
 * code 0 to UiHandler for the animation and a message to PlayHandler for playback, while stopping
 * or completion posts code 1 to restore the still icon. Codes 2 and 3 switch between spinner and
 * icon around a download, and 4 redraws the duration. setMessage must run before togglePlay, since
 * the later paths read message and the path fields.
 */
package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidilbc.IlbcPlayer;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.OnDownloadFileFinishListener;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MyCollData;

import unnamed.AppConstants;
import unnamed.FileUtil;
import unnamed.StringUtil;
import unnamed.DeviceUtil;

public class MiniIlbcPlayerView extends LinearLayout implements MediaPlayer.OnCompletionListener,
        IlbcPlayer.OnPlayCompleteListener {
    private static IlbcPlayer ilbcPlayer = new IlbcPlayer();

    /**
     * This is static and prepareMediaPlayer replaces it on each non-ILBC play, so every bubble
     * sees the newest player.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();

    private ImageView icon;

    private TextView receiveTimeText, sendTimeText;

    /**
     * Field initializers run after the superclass constructor, so resources are available here.
     */
    private int minWidth = getResources().getDimensionPixelSize(R.dimen.im_audio_msg_w_min);

    private AnimationDrawable playAnimation;

    LayoutInflater inflater;
    View contentView;

    ProgressBar progressBar;

    SIXmppMessage message;

    private int durationSeconds = 0; // 音频时长（单位秒）

    /**
     * This lowercased copy is used only for the extension test, so .AMR matches like .amr.
     */
    private String lowerPath;

    private String audioPath = null;

    /**
     * PlayHandler sets this before playback starts, stopPlaying and onCompletion clear it, and
     * togglePlay branches on it.
     */
    private boolean playing = false;

    private PlayHandler playHandler = new PlayHandler();
    private UiHandler uiHandler = new UiHandler();

    public MiniIlbcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiniIlbcPlayerView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root's layout attributes are not applied; updateDuration
        // sets its layout params instead.
        contentView = inflater.inflate(R.layout.message_audio, null);
        icon = (ImageView) contentView.findViewById(R.id.message_audio_image);
        progressBar = (ProgressBar) contentView.findViewById(R.id.message_audio_progressbar);
        receiveTimeText = (TextView) contentView.findViewById(R.id.message_audio_time_r);
        sendTimeText = (TextView) contentView.findViewById(R.id.message_audio_time_s);

        addView(contentView);
        
        // Releases the shared player when it completes; prepareMediaPlayer later replaces this
        // listener with the view itself.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }

    /**
     * 播放或停止播放
     */
    public synchronized void togglePlay() {
        // When nothing is playing, either a resolved path or a path on the message leads to
        // startPlaying.
        if (isPlaying()) {
            stopPlaying();
        } else if (audioPath != null) {
            startPlaying();
        } else if (message.audioPath != null) {
            startPlaying();
        }
    }

    public SIXmppMessage getMessage() {
        return message;
    }

    /**
     * Builds a received-direction message from a collected voice record without attaching it; pass
     * it to setMessage to display it.
     */
    public SIXmppMessage buildMessage(MyCollData collData) {
        SIXmppMessage message = new SIXmppMessage();
        message.sourceType = SourceType.RECEIVE_MESSAGE;
        message.audioFileId = collData.voiceFileId;
        message.audioPath = collData.voicePath;
        return message;
    }

    public void setMessage(final SIXmppMessage message) {
        this.message = message;

        try {

            // Direction selects gravity, icon, animation and which time label shows; any other
            // source type leaves these as an earlier call set them.
            if (message.sourceType == SourceType.RECEIVE_MESSAGE) {
                ((LinearLayout) contentView).setGravity(Gravity.LEFT);
                icon.setImageResource(R.drawable.media_play_l);
                playAnimation = (AnimationDrawable) getResources().getDrawable(
                        R.drawable.audio_play_l);
                // The animation stays hidden and stopped until UiHandler code 0 starts it.
                playAnimation.setVisible(false, false);

                receiveTimeText.setVisibility(View.VISIBLE);
                sendTimeText.setVisibility(View.GONE);
            } else if (message.sourceType == SourceType.SEND_MESSAGE) {
                ((LinearLayout) contentView).setGravity(Gravity.RIGHT);
                icon.setImageResource(R.drawable.media_play);
                playAnimation = (AnimationDrawable) getResources()
                        .getDrawable(R.drawable.audio_play);
                playAnimation.setVisible(false, false);

                receiveTimeText.setVisibility(View.GONE);
                sendTimeText.setVisibility(View.VISIBLE);
            }

            // With no local path, the file is expected in the temp directory under its file id,
            // and the existence check and download callback use this same path.
            if (StringUtil.isEmpty(message.audioPath)) {
                audioPath = IMDataDB.FILE_TEMP_DIC + message.audioFileId;
            } else {
                audioPath = message.audioPath;
            }

            lowerPath = this.audioPath.toLowerCase();
            // The duration is read without the shared player, which may be playing another bubble.
            durationSeconds = DeviceUtil.getAudioDuration(audioPath);

            if (!FileUtil.exists(audioPath)) {
                showDownloading();
                message.downloadFile(MyApplication.getInstance(),
                        SIXmppMessage.DownloadType.TYPE_AUDIO,
                        new OnDownloadFileFinishListener() {

                            @Override
                            public void onDownloadFinish(
                                    SIXmppMessage smessage, boolean result) {
                                // On success the duration is re-read and delivered as code 4.
                                // showIdle below runs whatever the result, so the spinner is
                                // always replaced by the icon.
                                if (result && FileUtil.exists(audioPath)) {
                                    new Handler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            durationSeconds = DeviceUtil.getAudioDuration(audioPath);

                                            Message msg = new Message();
                                            msg.what = 4;
                                            msg.obj = durationSeconds;
                                            uiHandler
                                                    .sendMessage(msg);
                                        }
                                    });
                                }
                                showIdle();
                            }
                        });
            }
            
            // This shows the duration read above at once; for a file still downloading it is
            // refreshed later through code 4.
            updateDuration();

        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void startPlaying() {
        // Animation and playback are queued separately, and each runs on its own handler's looper.
        uiHandler.sendEmptyMessage(0);
        playHandler.sendEmptyMessage(0);
    }

    public void stopPlaying() {
        try {
            if (playing) {
                uiHandler.sendEmptyMessage(1);
                // The flag clears before the player is stopped, so a stop that throws still leaves
                // the view idle.
                playing = false;
                if (isAmrOrCaf()) {
                    ilbcPlayer.stop();
                } else {
                    mediaPlayer.stop();
                }
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0 starts the play animation, 1 restores the still icon, 2 shows the download
                // spinner, 3 returns to the icon and reloads the duration, and 4 redraws the
                // duration.
                case 0:
                    icon.setImageDrawable(playAnimation);
                    playAnimation.start();
                    break;
                case 1:
                    playAnimation.stop();
                    if (message.sourceType == SourceType.RECEIVE_MESSAGE) {
                        icon.setImageResource(R.drawable.media_play_l);
                    } else {
                        icon.setImageResource(R.drawable.media_play);
                    }
                    break;
                case 2:
                    icon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    icon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // This checks message.audioPath, not the resolved audioPath; when no file is
                    // there, durationSeconds becomes 0.
                    if (FileUtil.exists(message.audioPath)) {
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                durationSeconds = DeviceUtil.getAudioDuration(message.audioPath);

                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = durationSeconds;
                                uiHandler
                                        .sendMessage(msg);
                            }
                        });
                    } else {
                        durationSeconds = 0;
                        updateDuration();
                    }
                    break;
                case 4:
                    updateDuration();
                    break;
            }
        }
    }

    class PlayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (audioPath != null) {
                    // Set before starting so togglePlay treats the bubble as playing while the
                    // player opens the file.
                    playing = true;
                    if (isAmrOrCaf()) {
                        // The view is passed as the listener, so the ILBC player's onComplete
                        // lands in stopPlaying.
                        ilbcPlayer.play(audioPath, MiniIlbcPlayerView.this);
                    } else {
                        prepareMediaPlayer();
                        // prepareMediaPlayer leaves the player stopped after reading the duration,
                        // and a stopped MediaPlayer must be prepared again before start.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                }

            } catch (Exception e) {
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                // A failed start resets the flag and icon through stopPlaying.
                stopPlaying();
            }

        }
    }

    public void showDownloading() {
        uiHandler.sendEmptyMessage(2);
    }

    public void showIdle() {
        uiHandler.sendEmptyMessage(3);
    }

    @Override
    public void onComplete() {
        stopPlaying();
    }

    /**
     * 准备MediaPlayer获得音频时长
     */
    private void prepareMediaPlayer() {
        // Releases whatever shared player exists and builds a new one for this file. It prepares
        // the player to read the length (7500 ms gives 7 s), then stops it and makes this view its
        // completion listener. Errors are only logged.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            durationSeconds = mediaPlayer.getDuration() / 1000;
            mediaPlayer.stop();
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }

    }

    private boolean isAmrOrCaf() {
        // For example, /x/Voice.AMR lowercases to end in .amr and goes to the ILBC player; any
        // other extension uses MediaPlayer.
        return lowerPath.endsWith(".amr") || lowerPath.endsWith(".caf");
    }

    @Override
    protected void finalize() {
        try {
            // the player is shared: one that plays another bubble is kept
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.release();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        uiHandler.sendEmptyMessage(1);
        try {
            mp.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the formatted length into the label for the message direction, then sizes the bubble.
     * Up to 2 s it keeps minWidth; from 3 to 10 s it adds one gap per second past 2; past 10 s it
     * adds 8 gaps plus one per ten seconds. With gap g, 6 s gives +4g, 10 s gives +8g and 25 s
     * gives +10g.
     */
    private void updateDuration() {
        TextView timeView = null;
        if (message.sourceType == SourceType.RECEIVE_MESSAGE) {
            timeView = receiveTimeText;
        } else {
            timeView = sendTimeText;
        }

        if (timeView != null) {
            timeView.setText(StringUtil.formatDuration(durationSeconds));

            int width = minWidth;
            int gapW = getResources().getDimensionPixelSize(R.dimen.im_audio_msg_w_gap);
            if (durationSeconds > 2) {
                if (durationSeconds <= 10) {
                    width += (durationSeconds - 2) * gapW;
                } else {
                    width += (8 + durationSeconds / 10) * gapW;
                }
            }
            // The new params replace any earlier ones, so only the latest width applies.
            contentView.setLayoutParams(new LinearLayout.LayoutParams(width,
                    LayoutParams.WRAP_CONTENT));
        }
    }
}
