package com.googlecode.androidilbc;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Stand-in for android-ilbc's player (android-ilbc is served by no registry; its iLBC codec is native): plays a
 * voice file through MediaPlayer and tells the listener when it has played to its end.
 */
public class IlbcPlayer {

    /** hears the end of a playing */
    public interface OnPlayCompleteListener {
        void onComplete();
    }

    private MediaPlayer player;

    public synchronized void play(String path, final OnPlayCompleteListener listener) throws IOException {
        stop();
        player = new MediaPlayer();
        player.setDataSource(path);
        player.setOnCompletionListener(mp -> {
            stop();
            listener.onComplete();
        });
        player.prepare();
        player.start();
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
