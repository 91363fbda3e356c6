package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

/**
 * Stand-in for yasea's RtmpHandler, as the app's build names it (cmp, its listener a): hands the RTMP publisher's
 * events to the listener on the main thread.
 */
public class cmp extends Handler {

    /** yasea's RtmpListener under its built names */
    public interface a {
        void a(String msg);

        void b(String msg);

        void i();

        void j();

        void k();

        void l();

        void a(double bitrate);

        void b(double fps);

        void c(double frames);

        void a(SocketException e);

        void a(IOException e);

        void a(IllegalArgumentException e);

        void a(IllegalStateException e);

        void a(Throwable t);
    }

    /**
     * Held strongly and called with no null check, whereas yasea's RtmpHandler keeps its listener
     * in a WeakReference and drops events once it is gone.
     */
    private final a listener;

    public cmp(a listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void notifyRtmpConnecting(final String msg) {
        post(new Runnable() {
            public void run() {
                listener.a(msg);
            }
        });
    }

    public void notifyRtmpConnected(final String msg) {
        post(new Runnable() {
            public void run() {
                listener.b(msg);
            }
        });
    }

    public void notifyRtmpVideoStreaming() {
        post(new Runnable() {
            public void run() {
                listener.i();
            }
        });
    }

    public void notifyRtmpStopped() {
        post(new Runnable() {
            public void run() {
                listener.k();
            }
        });
    }

    public void notifyRtmpDisconnected() {
        post(new Runnable() {
            public void run() {
                listener.l();
            }
        });
    }

    public void notifyRtmpIOException(final IOException e) {
        post(new Runnable() {
            public void run() {
                listener.a(e);
            }
        });
    }
}
