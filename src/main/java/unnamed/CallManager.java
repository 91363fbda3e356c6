package unnamed;

import com.ralreno.oncon.application.MyApplication;

/**
 * The SIP call manager: made when the SIP engine starts; it follows whether the network can be reached.
 */
public class CallManager {

    private static CallManager instance;

    private boolean networkReachable;

    public static boolean isInstantiated() {
        return instance != null;
    }

    public static CallManager getInstance() {
        return instance;
    }

    public void updateNetworkReachability() {
        networkReachable = NetworkUtil.isNetworkAvailable(MyApplication.getInstance());
    }
}
