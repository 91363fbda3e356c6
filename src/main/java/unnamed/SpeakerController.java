package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * The phone's loudspeaker for a call: on, off, and whether it is on.
 */
public class SpeakerController {

    private final AudioManager audio;

    public SpeakerController(Context context) {
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean isSpeakerOn() {
        return audio.isSpeakerphoneOn();
    }

    public void turnSpeakerOn() {
        audio.setSpeakerphoneOn(true);
    }

    public void turnSpeakerOff() {
        audio.setSpeakerphoneOn(false);
    }
}
