/*
 * Runs a ResultSupplier on a new thread, shows a LoadingDialog while it runs, and hands the
 * ApiResult to a ResultCallback. Subclasses set apiRequest and add one method per API call.
 * Cancelling the dialog calls apiRequest.close and then the CancelCallback. The callback and the
 * dialog dismissal both run on the worker thread.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

/**
 * 请求任务(使用异步线程请求数据，显示等待提示)
 */
public class RequestTask implements DialogInterface.OnCancelListener {
    private Context context;
    protected ApiRequester apiRequest;
    protected ResultCallback callback;
    protected CancelCallback cancelCallback;
    protected LoadingDialog progressDialog;

    /**
     * When the second constructor sets this to false, progressDialog stays null, and execute and
     * the worker never touch it.
     */
    protected boolean showProgress = true;  // 是否显示进度条
    /**
     * 1 or 2 picks the register or login loading text for the next execute only and is then reset
     * to 0; any other value keeps the current message.
     */
    protected int loadingType;

    public RequestTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.progressDialog = new LoadingDialog(context, R.style.NormalProgressDialog);
        this.progressDialog.setMessage(context.getString(R.string.loading));
        this.progressDialog.setOnCancelListener(this);
    }

    /**
     * @param showProgress 是否显示进度条
     */
    public RequestTask(Context context, boolean showProgress, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
        if (showProgress) {
            this.progressDialog = new LoadingDialog(context, R.style.NormalProgressDialog);
            this.progressDialog.setMessage(context.getString(R.string.loading));
            this.progressDialog.setOnCancelListener(this);
        }
    }

    public void execute(final ResultSupplier supplier) {
        if (supplier == null) {
            return;
        }

        try {
            if (showProgress) {
                if (loadingType == 1) {
                    progressDialog.setMessage(context.getResources().getText(R.string.tip_register_loading));
                    loadingType = 0;
                } else if (loadingType == 2) {
                    progressDialog.setMessage(context.getResources().getText(R.string.tip_login_loading));
                    loadingType = 0;
                }

                progressDialog.show();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null result is replaced by one with status "1", so the callback never
                    // receives null. The callback runs before the dialog is dismissed.
                    ApiResult result = supplier.execute();
                    if (result != null) {
                        if (callback != null) {
                            callback.finish(result);
                        }
                    } else {
                        result = new ApiResult();
                        result.setStatus("1");
                        if (callback != null) {
                            callback.finish(result);
                        }
                    }
                    if (showProgress) {
                        progressDialog.dismiss();
                    }
                }

            }).start();
        } catch (Exception e) {
            Log.error(e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The worker thread is not stopped, so callback.finish can still run after the user has
        // cancelled.
        if (apiRequest != null) {
            apiRequest.close();
        }

        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }

    /**
     * 取消回调
     */
    public interface CancelCallback {
        public void onCancel();
    }


    /**
     * 请求结果回调
     */
    public interface ResultCallback {
        public void finish(ApiResult result);
    }

    /**
     * 请求结果提供者
     */
    public interface ResultSupplier {
        public ApiResult execute();
    }

}
