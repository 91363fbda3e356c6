/*
 * Wraps AlertDialog with resource-id overloads for the message and the buttons, and starts with
 * the tip title set.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralreno.oncon.R;

/**
 * A question with two answers (confirm, cancel) and an optional "提示" title.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
        setTitle(R.string.tip);
    }

    /**
     * Any visibility other than VISIBLE, such as GONE or INVISIBLE, clears the title by setting it
     * to null.
     */
    public void setTitleVisibility(int visibility) {
        setTitle(visibility == View.VISIBLE ? getContext().getString(R.string.tip) : null);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    /**
     * Setting the same button again replaces that button's earlier text and listener.
     */
    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(textId), listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }
}
