package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ralreno.oncon.R;

/**
 * Base of the screens' data controllers: builds the per-account helpers on creation (init / initDb / initHelper), lets go of
 * what it holds on release (release / unregisterReceiver), and shows a wait dialog and toasts on its screen.
 */
public abstract class BaseController {

    protected Context context;

    private LoadingDialog progressDialog;

    public BaseController(Context context) {
        this.context = context;
        init();
        initDb();
        initHelper();
    }

    /** the per-account set-up hook; subclasses override the one of init, initDb and initHelper they need */
    public void init() {
    }

    public void initDb() {
    }

    public void initHelper() {
    }

    public void release() {
        unregisterReceiver();
    }

    public void unregisterReceiver() {
    }

    /** a wait dialog with the message, on an activity that is still open */
    public void showProgressDialog(int messageId, boolean cancelable) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context, R.style.NormalProgressDialog);
        }
        progressDialog.setMessage(context.getString(messageId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
