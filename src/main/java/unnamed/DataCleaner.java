package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.oncon.R;

/**
 * The share and invite panel of a screen (one at a time): invites a person who does not use the app yet by a text
 * message; clean() lets the panel go when its screen closes.
 */
public class DataCleaner {

    private static DataCleaner instance;

    private final Context context;

    private DataCleaner(Context context) {
        this.context = context;
    }

    public static synchronized DataCleaner get(Context context) {
        if (instance == null || instance.context != context) {
            instance = new DataCleaner(context);
        }
        return instance;
    }

    public static synchronized void clean() {
        instance = null;
    }

    /** opens a text message to mobile with the invitation */
    public void invite(String mobile) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
        intent.putExtra("sms_body", context.getString(R.string.invite_sms));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
