package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.ralreno.core.util.Log;

/**
 * 控制器基类：持有界面的 context，构造时准备（init），用完释放（release），并提供等待框与提示
 */
public abstract class BaseController {

    protected Context context;

    private LoadingDialog progressDialog;

    public BaseController(Context context) {
        this.context = context;
        init();
    }

    /** 准备控制器要用的数据与帮助类，构造时调用 */
    public abstract void init();

    /** 释放控制器占用的资源 */
    public abstract void release();

    public void showProgressDialog(int resId, boolean cancelable) {
        try {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(context);
            }
            progressDialog.setMessage(resId);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
