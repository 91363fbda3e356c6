package unnamed;

import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MyAppHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 从服务器同步当前企业的应用（还没有当前企业时先同步企业列表）：替换库中该企业的应用，记下同步时间，
 * 广播 ONCON_MYAPP_CHANGEED。同一时间只同步一次
 */
public class AppDataRefresher {

    private static final AtomicBoolean running = new AtomicBoolean(false);

    public static void refresh() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    MyApplication app = MyApplication.getInstance();
                    AppSettings settings = app.preferences;
                    if (StringUtil.isEmpty(settings.getCompanyId())) {
                        AppRefreshTask.sync();
                    }
                    String companyId = settings.getCompanyId();
                    ApiResult result = new ApiUrls(app).getMyApps();
                    if (!"0".equals(result.getStatus())) {
                        Log.w(AppConstants.LOG_TAG, "应用同步失败: " + result.getMessage());
                        return;
                    }
                    String now = DateUtil.getNowString("-", ":");
                    ArrayList<PersonAppData> apps = (ArrayList<PersonAppData>) result.getData();
                    for (PersonAppData a : apps) {
                        a.upd_time = now;
                    }
                    new MyAppHelper(AccountData.getInstance().getUsername())
                            .replaceApps(companyId, settings.getAccountId(), apps);
                    settings.setAppUpdateTime(companyId, now);
                    BroadcastHelper.sendBroadcast(app, new Intent("ONCON_MYAPP_CHANGEED"));
                } finally {
                    running.set(false);
                }
            }
        }.start();
    }
}
