/*
 * Passes straight to Toast.makeText; the toast comes back unshown, so the caller must call show.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the app.
 */
public class ToastUtil {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
