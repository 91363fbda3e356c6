/*
 * Syncs the current company's apps from the server on a background thread, with at most one sync
 * running at a time. refresh counts requests in asked, and only the call that finds the count at
 * zero starts a thread; that thread repeats sync until no request arrived during the last pass.
 * When no company is set, sync first fetches the company list through AppRefreshTask. It then
 * replaces the stored apps and posts the change broadcast through sendOnMain, which AppRefreshTask
 * also uses.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MyAppHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 从服务器同步当前企业的应用（还没有当前企业时先同步企业列表）：替换库中该企业的应用，记下同步时间，
 * 在主线程广播 ONCON_MYAPP_CHANGEED（在登记接收者的界面建好之后）。同一时间只同步一次；同步中又有请求时，
 * 完成后再同步一次（请求时的企业或应用可能已经改变）
 */
public class AppDataRefresher {

    /** 未完成的请求数，0 时没有在同步 */
    private static final AtomicInteger asked = new AtomicInteger();

    public static void refresh() {
        // Only the caller that moves the count from 0 starts the worker; later callers only raise
        // the count, and the running worker notices this.
        if (asked.getAndIncrement() > 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                boolean again = true;
                try {
                    while (again) {
                        int seen = asked.get();
                        sync();
                        // The count is cleared only if no request came in since seen was read. For
                        // example, asked is 1 when sync starts and two refresh calls raise it to
                        // 3; the compare against 1 fails, so one more pass runs with seen at 3.
                        again = !asked.compareAndSet(seen, 0);
                    }
                } finally {
                    // again is still true here only when sync threw; clearing the count lets the
                    // next refresh start a new worker.
                    if (again) {
                        asked.set(0);
                    }
                }
            }
        }.start();
    }

    private static void sync() {
        MyApplication app = MyApplication.getInstance();
        AppSettings settings = app.preferences;
        // Without a company there is nothing to fetch apps for, so the company list is synced
        // first on this thread; that sync may make the first company current.
        if (StringUtil.isEmpty(settings.getCompanyId())) {
            AppRefreshTask.sync();
        }
        // Read after the possible company sync, so it can differ from the value just checked.
        String companyId = settings.getCompanyId();
        ApiResult result = new ApiUrls(app).getMyApps();
        if (!"0".equals(result.getStatus())) {
            Log.w(AppConstants.LOG_TAG, "应用同步失败: " + result.getMessage());
            return;
        }
        // Every app of this sync gets the same timestamp, which is also stored as the company's
        // app update time.
        String now = DateUtil.getNowString("-", ":");
        ArrayList<PersonAppData> apps = (ArrayList<PersonAppData>) result.getData();
        for (PersonAppData a : apps) {
            a.upd_time = now;
        }
        new MyAppHelper(AccountData.getInstance().getUsername())
                .replaceApps(companyId, settings.getAccountId(), apps);
        settings.setAppUpdateTime(companyId, now);
        sendOnMain(app, new Intent("ONCON_MYAPP_CHANGEED"));
    }

    /** 在主线程发出广播：调用者（如界面的 onCreateView）在主线程上登记完接收者之后 */
    static void sendOnMain(final Context context, final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BroadcastHelper.sendBroadcast(context, intent);
            }
        });
    }
}
