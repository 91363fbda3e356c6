/*
 * Runs the bind check on a worker thread and always yields an empty string to onResult(), which,
 * like onProgress(), does nothing unless a subclass overrides it.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.AccountData;

/**
 * 检查手机号绑定的作业：开关开启且绑定号码不为空时，延时3秒后调用 CallActionHolder.report()。
 */
public class PhoneBindCheckTask extends AsyncTask<String, Integer, String> {

    @Override // implements AsyncTask
    protected String doInBackground(String... params) {
        return checkBindPhone(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values);
    }

    protected String checkBindPhone(String... params) {
        try {
            if (AppConstants.bindPhoneEnabled) {
                String num = AccountData.getInstance().getBindphonenumber();
                if (!TextUtils.isEmpty(num)) {
                    // An interrupted sleep is ignored, and the report still runs.
                    try {
                        Thread.sleep(3000);
                    } catch (Throwable e) {
                    }

                    CallActionHolder.report();
                }
            }
        } catch (Throwable e) {
            // Any failure reading the account or reporting is only logged, and the task still ends
            // normally with "".
            Log.error(e);
        }

        return "";
    }

    ////////////////////////////////////////////////////////////////////
    // 进度与结果通信
    ////////////////////////////////////////////////////////////////////

    protected void onResult(String result) {}

    protected void onProgress(Integer... values) {}
}
