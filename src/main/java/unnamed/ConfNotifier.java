package unnamed;

import android.content.Context;

/**
 * The conference panels' call helper, made with their screen; the panels call nothing on it yet.
 */
public class ConfNotifier {

    public ConfNotifier(Context context) {
    }
}
