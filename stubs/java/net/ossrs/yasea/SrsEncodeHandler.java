package net.ossrs.yasea;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for yasea's SrsEncodeHandler (in the app's build, with onEncodeThrowable): hands the encoder's troubles
 * to its listener on the main thread.
 */
public class SrsEncodeHandler extends Handler {

    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);

        void onEncodeThrowable(Throwable t);
    }

    private final SrsEncodeListener listener;

    public SrsEncodeHandler(SrsEncodeListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void notifyEncodeIllegalArgumentException(final IllegalArgumentException e) {
        post(new Runnable() {
            public void run() {
                listener.onEncodeIllegalArgumentException(e);
            }
        });
    }
}
