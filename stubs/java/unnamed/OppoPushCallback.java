package unnamed;

import java.util.List;

/**
 * Stand-in for OPPO Push's PushCallback (renamed; the OPPO SDK is served by no registry): the results of the
 * client's calls, code 0 for success.
 */
public interface OppoPushCallback {

    void onRegister(int code, String regId);

    void onUnRegister(int code);

    void onGetAliases(int code, List<OppoPushItem> list);

    void onSetAliases(int code, List<OppoPushItem> list);

    void onUnsetAliases(int code, List<OppoPushItem> list);

    void onSetUserAccounts(int code, List<OppoPushItem> list);

    void onUnsetUserAccounts(int code, List<OppoPushItem> list);

    void onGetUserAccounts(int code, List<OppoPushItem> list);

    void onSetTags(int code, List<OppoPushItem> list);

    void onUnsetTags(int code, List<OppoPushItem> list);

    void onGetTags(int code, List<OppoPushItem> list);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String time);
}
