package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs the screens share.
 */
public class DialogUtil {

    /**
     * a dialog with title and message, the confirm button okRes and, unless cancelRes is -1, the cancel button
     * cancelRes; cancelable: whether back or a tap outside closes it (as a cancel)
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message, int okRes,
                                                int cancelRes, boolean cancelable, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                });
        if (cancelRes != -1) {
            builder.setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel();
                }
            });
        }
        return builder.show();
    }
}
