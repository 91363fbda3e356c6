package com.googlecode.androidilbc;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Stand-in for android-ilbc's recorder (android-ilbc is served by no registry; its iLBC codec is native): records
 * the microphone into a file through MediaRecorder (AMR) and reports the recording's duration, amplitude and
 * volume.
 */
public class IlbcRecorder {

    private final String path;

    private MediaRecorder recorder;

    private long startTime;

    private long duration;

    public IlbcRecorder(String path) {
        this.path = path;
    }

    public synchronized void start() throws IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
        startTime = SystemClock.elapsedRealtime();
        duration = 0;
    }

    public synchronized void stop() {
        if (recorder != null) {
            duration = getRecordDuration();
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /** ms recorded so far */
    public synchronized long getRecordDuration() {
        return recorder == null ? duration : SystemClock.elapsedRealtime() - startTime;
    }

    /** the loudest sample since the last call, 0 to 1 */
    public synchronized float getRecordAmplitude() {
        return recorder == null ? 0 : recorder.getMaxAmplitude() / 32767f;
    }

    /** the loudness in dB, 0 (silence) to about 90 */
    public synchronized double getVolume() {
        int amplitude = recorder == null ? 0 : recorder.getMaxAmplitude();
        return amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
    }
}
