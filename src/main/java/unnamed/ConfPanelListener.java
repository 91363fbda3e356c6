package unnamed;

import java.util.HashMap;

/**
 * The conference screen as its controller and the live-list pushes reach it ("LISTENER_IM_CONF_LIVE"): the members
 * were fetched anew; the service sent who publishes a live stream (conf_id, live_list, unlive_list).
 */
public interface ConfPanelListener {

    void onMembersRefresh();

    void onLiveListUpdated(HashMap<String, String> data);
}
