/*
 * Sets or clears the badge of the app at a given position in the current account's app centre for
 * the current company, as a web page asks.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.handler.SetAppBarBadgeJSHandler;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppData;

import java.util.List;

/**
 * 网页 setAppBarBadge（SetAppBarBadgeJSHandler）的收听者：当前企业应用中心里第 index 个应用（按应用中心的排列，从 0 起）的角标设为
 * num（0 为去掉），经 AppCenterManager 保存并通知应用中心
 */
public class AppBarBadgeSetter implements SetAppBarBadgeJSHandler.SetAppBarBadgeListener {

    public static final AppBarBadgeSetter INSTANCE = new AppBarBadgeSetter();

    @Override
    public void setAppBarBadge(int num, int index) {
        MyApplication app = MyApplication.getInstance();
        AppCenterManager manager = new AppCenterManager(app);
        List<PersonAppData> apps = manager.getAppHelper().findAllPersonApp(app.preferences.getCompanyId(),
                app.preferences.getAccountId());
        // An index past the end of the list is only logged and changes nothing.
        if (index >= apps.size()) {
            Log.w(AppConstants.LOG_TAG, "setAppBarBadge: no app at " + index);
        } else if (num > 0) {
            // The badge is stored as JSON text: num 3 gives {"num":"3"}. A num of zero or less
            // removes the badge instead.
            manager.addAppNoti2(apps.get(index).app_id, "{\"num\":\"" + num + "\"}");
        } else {
            manager.removeAppNoti(apps.get(index).app_id);
        }
    }
}
