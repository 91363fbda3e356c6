/*
 * A dialog whose content is built in code: a vertically centred horizontal row holding a spinner
 * and a message line. The static show either sets up an existing dialog or makes a new one, so one
 * instance can be shown again and again.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 等待提示对话框（ProgressDialog 式）：转圈与一行提示文字
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        this(context, R.style.NormalProgressDialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels, rounded down by the cast: density 1.5 gives 24 and density 2.0 gives 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Left padding only, which keeps the text apart from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /** shows dialog (made for activity when null) with msgRes, unless activity is finishing; the dialog shown */
    public static LoadingDialog show(LoadingDialog dialog, android.app.Activity activity, int msgRes,
                                     boolean cancelable) {
        if (dialog == null) {
            dialog = new LoadingDialog(activity, R.style.NormalProgressDialog);
        }
        dialog.setMessage(msgRes);
        dialog.setCancelable(cancelable);
        // A finishing activity's window is skipped, but the dialog is still set up and returned so
        // the caller can keep it.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
