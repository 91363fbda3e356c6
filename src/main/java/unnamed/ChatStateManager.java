package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Whether a mobile can be chatted with: the answer known for the account (STATE_REGISTERED, STATE_UNREGISTERED, or
 * "" before the first answer) at once, and the account service's answer (a user with that mobile exists) through the
 * listener once it arrives.
 */
public class ChatStateManager {

    public static final String STATE_REGISTERED = "1";

    public static final String STATE_UNREGISTERED = "0";

    public interface OnStateListener {
        void onListResult(List<String[]> list);

        void onQueryResult(String mobileNum, String listMobile);
    }

    private static final HashMap<String, String> states = new HashMap<String, String>();

    private final Context context;

    private final String username;

    private OnStateListener listener;

    public ChatStateManager(Context context, String username) {
        this.context = context;
        this.username = username;
    }

    public void setOnStateListener(OnStateListener listener) {
        this.listener = listener;
    }

    /** the state known now; asks the server and tells the listener its answer */
    public String queryState(final String mobile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String state = "0".equals(new ApiService(context).getInfo(mobile).getStatus())
                        ? STATE_REGISTERED : STATE_UNREGISTERED;
                synchronized (states) {
                    states.put(username + "/" + mobile, state);
                }
                if (listener != null) {
                    listener.onQueryResult(mobile, state);
                }
            }
        }).start();
        synchronized (states) {
            String state = states.get(username + "/" + mobile);
            return state == null ? "" : state;
        }
    }
}
