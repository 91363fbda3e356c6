package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

/**
 * Telephony helpers: the device id, dialling, mail, and runtime permissions asked on the screen in front.
 */
public class CallDialer {

    /** the request code of the QR-code scan (scan) */
    public static final int REQUEST_SCAN = 2001;

    /** the device's id (ANDROID_ID), "" when there is none */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** the height of the system's status bar in pixels, 0 when the system gives none */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** opens the dialler with mobile */
    public static void dial(Context context, String mobile) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
    }

    /** opens a mail to email */
    public static void sendMail(Context context, String email) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /** the system's location switch */
    public static void openSetting1(Context context) {
        start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** the app's own settings (its permissions) */
    public static void openSetting2(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }

    /** the battery optimisation list, so the location service may keep running */
    public static void openSetting3(Context context) {
        start(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** tells callback at once when all are granted, else asks for the missing ones on the screen in front */
    public static void requestPermissions(PermissionCallback callback, String... permissions) {
        MyApplication app = MyApplication.getInstance();
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        Activity activity = app.activityStackManager.getTopActivity();
        if (missing.isEmpty()) {
            callback.onPermissionGranted(permissions);
        } else if (activity == null) {
            callback.onDenied(missing.toArray(new String[0]));
        } else {
            PermissionFragment fragment = new PermissionFragment();
            fragment.callback = callback;
            fragment.permissions = permissions;
            fragment.missing = missing.toArray(new String[0]);
            activity.getFragmentManager().beginTransaction().add(fragment, "permission").commitAllowingStateLoss();
        }
    }

    /** a fragment without a view that asks for permissions and hands the answer on */
    public static class PermissionFragment extends Fragment {

        PermissionCallback callback;
        String[] permissions;
        String[] missing;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (missing != null) {
                requestPermissions(missing, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            ArrayList<String> denied = new ArrayList<String>();
            for (int i = 0; i < asked.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(asked[i]);
                }
            }
            if (results.length == 0) {
                java.util.Collections.addAll(denied, missing);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.onPermissionGranted(permissions);
            } else {
                callback.onDenied(denied.toArray(new String[0]));
            }
        }
    }

    /**
     * one {Imei, Line1Number} per active SIM card, in slot order (needs READ_PHONE_STATE); a value the system keeps
     * from the app is left out
     */
    public static org.json.JSONArray getSimInfo(Context context) throws org.json.JSONException {
        android.telephony.TelephonyManager tm =
                (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        java.util.List<android.telephony.SubscriptionInfo> subs = context
                .getSystemService(android.telephony.SubscriptionManager.class).getActiveSubscriptionInfoList();
        org.json.JSONArray sims = new org.json.JSONArray();
        for (int i = 0; subs != null && i < subs.size(); i++) {
            org.json.JSONObject sim = new org.json.JSONObject();
            try {
                sim.put("Imei", tm.getImei(subs.get(i).getSimSlotIndex()));
            } catch (SecurityException e) {
                com.ralreno.core.util.Log.w(AppConstants.LOG_TAG, "no IMEI: " + e.getMessage());
            }
            sim.put("Line1Number", subs.get(i).getNumber());
            sims.put(sim);
        }
        return sims;
    }

    /** external storage is mounted and writable */
    public static boolean hasSdcard() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /** opens the QR-code scanner (a ZXing-style scan intent), or says that none is installed */
    public static void scan(Activity activity) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_SCAN);
        } else {
            android.widget.Toast.makeText(activity, com.ralreno.oncon.R.string.scan_not_found,
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
