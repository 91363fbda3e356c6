package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.app.sip.ui.IncallActivity;

/**
 * The screen of a video call (the chat's video call, an accepted video call, video added to a call): the call screen
 * with the video pane, the own picture at the bottom right; the voice pane once the video is off.
 */
public class VideoCallActivity extends IncallActivity {
}
