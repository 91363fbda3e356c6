/*
 * Runs SimpleApiService calls on a background thread through RequestTask, with its loading dialog.
 * Each method wraps one service call in a ResultSupplier, and the cast relies on the constructor
 * having set apiRequest to a SimpleApiService.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 简单API（使用异步线程请求数据，显示等待提示）
 */
public class ApiServiceTask extends RequestTask implements DialogInterface.OnCancelListener {

    public ApiServiceTask(Context context, ResultCallback callback) {
        super(context, callback);

        this.apiRequest = new SimpleApiService(context);
    }

    public void fetchInfo(final String p1) {
        this.execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((SimpleApiService) apiRequest).fetchInfo(p1);
            }
        });
    }

    public void fetchDetail(final String p1) {
        this.execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((SimpleApiService) apiRequest).fetchDetail(p1);
            }
        });
    }

}
