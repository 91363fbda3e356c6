package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for a screen's input, and remembers whether the last call showed it
 * (keyboardStatus: 1 shown, 0 hidden).
 */
public class InputMethodHelper {

    public static int keyboardStatus;

    public static void hideSoftInput(Activity activity, EditText input) {
        keyboardStatus = 0;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /** forced: shows it even where the system would leave it hidden */
    public static void showSoftInput(Activity activity, EditText input, boolean forced) {
        keyboardStatus = 1;
        input.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input,
                forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
    }
}
