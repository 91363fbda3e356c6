/*
 * Exposes ApiService operations as asynchronous calls: each method captures its arguments in a
 * ResultSupplier and hands it to RequestTask.execute, which runs it on a new thread and passes the
 * ApiResult to the callback on that worker thread.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * API（使用异步线程请求数据，显示等待提示）
 */
public class ApiTask extends RequestTask implements DialogInterface.OnCancelListener {

    public ApiTask(Context context, ResultCallback callback) {
        super(context, callback);

        // Every method casts apiRequest to ApiService, so assigning another ApiRequester type here
        // makes each call throw ClassCastException inside its worker thread.
        this.apiRequest = new ApiService(context);
    }

    /**
     * Two calls in a row start two threads that run concurrently and share one dialog; whichever
     * finishes first dismisses it.
     */
    public void getInfo(final String p1) {
        this.execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((ApiService) apiRequest).getInfo(p1);
            }
        });
    }

    public void login(final String p1, final String p2) {
        this.execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((ApiService) apiRequest).login(p1, p2);
            }
        });
    }

    public void updateProfile(final String p1, final String p2, final String p3, final String p4) {
        this.execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((ApiService) apiRequest).updateProfile(p1, p2, p3, p4);
            }
        });
    }

    public void register(final String p1, final String p2) {
        this.execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((ApiService) apiRequest).register(p1, p2);
            }
        });
    }

    public void submitOrder(final String p1, final String p2, final String p3, final String p4) {
        this.execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((ApiService) apiRequest).submitOrder(p1, p2, p3, p4);
            }
        });
    }

    public void changePassword(final String p1, final String p2) {
        this.execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((ApiService) apiRequest).changePassword(p1, p2);
            }
        });
    }

    public void verifyCode(final String p1, final String p2) {
        this.execute(new ResultSupplier() {
            @Override
            public ApiResult execute() {
                return ((ApiService) apiRequest).verifyCode(p1, p2);
            }
        });
    }
}
