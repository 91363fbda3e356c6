/*
 * Fetches the user's company list, stores it and keeps the current company valid. start runs sync
 * on a new thread and hands the result to each listener registered as "LISTENER_SYNC_COMPANYLIST",
 * failed results included. AppDataRefresher calls sync directly on its own worker thread.
 */
package unnamed;

import android.content.Intent;

import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.db.CompanyListHelper;

import java.util.ArrayList;

/**
 * 同步用户所属的企业列表：保存到库中；当前企业不在列表中时改为第一个企业（在主线程广播 ONCON_MYENTER_CHANGEED）；
 * 结果（data 为企业名称的列表）交给以 "LISTENER_SYNC_COMPANYLIST" 登记的 ApiCallback
 */
public class AppRefreshTask {

    public static void start() {
        new Thread() {
            @Override
            public void run() {
                // Listeners also receive failures, whose data is left as the server returned it.
                ApiResult result = sync();
                for (ApiCallback callback : MyApplication.getInstance().<ApiCallback>getListeners(
                        "LISTENER_SYNC_COMPANYLIST")) {
                    callback.onApiResult(result);
                }
            }
        }.start();
    }

    /** 在调用线程上同步企业列表 */
    static ApiResult sync() {
        MyApplication app = MyApplication.getInstance();
        ApiResult result = new ApiUrls(app).getCompanyList();
        if ("0".equals(result.getStatus())) {
            ArrayList<CompanyData> companys = (ArrayList<CompanyData>) result.getData();
            new CompanyListHelper(AccountData.getInstance().getUsername()).replaceAll(companys);
            ArrayList<String> names = new ArrayList<String>();
            boolean current = false;
            AppSettings settings = app.preferences;
            for (CompanyData c : companys) {
                names.add(c.enter_name);
                // Tracks whether the stored company id appears in the fetched list.
                current |= c.enter_code.equals(settings.getCompanyId());
            }
            // An empty list leaves the current company as it is; otherwise the first company
            // becomes current.
            if (!current && !companys.isEmpty()) {
                settings.setCompany(companys.get(0).enter_code, companys.get(0).enter_name, companys.get(0).empid);
                AppDataRefresher.sendOnMain(app, new Intent("ONCON_MYENTER_CHANGEED"));
            }
            // On success the data becomes just the company names, in list order.
            result.setData(names);
        }
        return result;
    }
}
