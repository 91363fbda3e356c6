package com.pili.pldroid.player;

import android.view.View;

/**
 * Stand-in for the PLDroid player's IMediaController: the on-screen controls a video view drives.
 */
public interface IMediaController {

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeout);

    /** what the controls can do with the player */
    interface MediaPlayerControl {

        void start();

        void pause();

        boolean isPlaying();
    }
}
