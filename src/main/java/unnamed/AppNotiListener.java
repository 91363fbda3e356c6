package unnamed;

/**
 * 应用提醒（角标）的收听者，在 MyApplication 中以 "LISTENER_APP_NOTI" 登记，由 AppCenterManager 通知
 */
public interface AppNotiListener {

    void onNotiAdded(String appId, String content);

    void onNotiRemoved(String appId);

    void onRefresh();
}
