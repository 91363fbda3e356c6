/*
 * Fetches the current company's app-centre ads on a new thread and keeps them in the shared static
 * list ads. When asked, a failed fetch shows a toast.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppAdData;

import java.util.ArrayList;

/**
 * 应用中心的广告：从服务器取当前企业的广告，保存在 ads 中；showMsg 时失败要提示
 */
public class AppAdHelper {

    /**
     * refresh clears and refills this list while holding its lock, so a reader that also locks it
     * never sees it half filled.
     */
    public static final ArrayList<AppAdData> ads = new ArrayList<AppAdData>();

    public static void refresh(final boolean showMsg) {
        new Thread() {
            @Override
            public void run() {
                ApiResult result = new ApiUrls(MyApplication.getInstance()).getAppAds();
                // Only status "0" replaces the ads; any other status keeps the old list.
                if ("0".equals(result.getStatus())) {
                    synchronized (ads) {
                        ads.clear();
                        ads.addAll((ArrayList<AppAdData>) result.getData());
                    }
                } else if (showMsg) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyApplication.getInstance(), R.string.appcenter_ad_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }
}
