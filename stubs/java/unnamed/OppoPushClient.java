package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for OPPO Push's PushManager (renamed; the OPPO SDK is served by no registry): register gives the app a
 * register id for its app key and secret and tells the callback (code 0; CODE_BAD_APP without a key or secret);
 * unregister takes the id back.
 */
public class OppoPushClient {

    public static final int CODE_BAD_APP = -2;

    private static OppoPushClient instance;

    private String registerId;

    private OppoPushCallback callback;

    public static boolean isSupport(Context context) {
        return true;
    }

    public static synchronized OppoPushClient getInstance() {
        if (instance == null) {
            instance = new OppoPushClient();
        }
        return instance;
    }

    public void register(Context context, String appKey, String appSecret, OppoPushCallback callback) {
        String id = null;
        synchronized (this) {
            this.callback = callback;
            if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
                if (registerId == null) {
                    registerId = UUID.randomUUID().toString().replace("-", "");
                }
                id = registerId;
            }
        }
        callback.onRegister(id == null ? CODE_BAD_APP : 0, id);
    }

    public synchronized String getRegisterId() {
        return registerId;
    }

    public void unregister() {
        OppoPushCallback cb;
        synchronized (this) {
            registerId = null;
            cb = callback;
        }
        if (cb != null) {
            cb.onUnRegister(0);
        }
    }
}
