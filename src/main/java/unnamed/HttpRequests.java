package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * A GET on a worker thread whose answer goes to a Handler: message what, its Bundle's "result" the body ("" when the
 * request failed).
 */
public class HttpRequests {

    public static void request(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(what);
                Bundle data = new Bundle();
                data.putString("result", new HttpTextFetcher().fetchText(url, 0));
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
