/*
 * Wraps app status changes and download-count reports as RequestTask jobs. Each public method
 * passes execute a supplier that calls the matching ApiUrls method, and the result reaches the
 * Callback given to the constructor.
 */
package unnamed;

import android.content.Context;

/**
 * 改变应用状态（购买、安装、删除）与上报下载量的请求任务（工作线程上执行，可显示等待提示）
 */
public class AppStatusRequest extends RequestTask {

    public interface Callback extends RequestTask.ResultCallback {
    }

    public AppStatusRequest(Context context, Callback callback) {
        super(context, callback);
        // Set here because both suppliers cast apiRequest to ApiUrls.
        apiRequest = new ApiUrls(context);
    }

    /**
     * Sets the inherited showProgress flag; AppGridAdapter turns it on only for an Activity
     * context.
     */
    public void setProgressShown(boolean shown) {
        showProgress = shown;
    }

    /**
     * @param enterCode 企业号
     * @param empId     用户在企业中的编号
     * @param operate   "0" 购买，"1" 安装，"2" 删除
     */
    public void changeStatus(final String enterCode, final String empId, String mobile, final String appId,
                             final String appType, final String operate) {
        execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((ApiUrls) apiRequest).changeAppStatus(enterCode, empId, appId, appType, operate);
            }
        });
    }

    public void addDownloadTimes(String enterCode, String empId, String mobile, final String appId,
                                 final String appType, String count) {
        execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((ApiUrls) apiRequest).addDownloadTimes(appId, appType);
            }
        });
    }
}
