package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ryg.dynamicload.internal.DLIntent;

import java.util.HashMap;

/**
 * Stand-in for DynamicLoadApk's DLPluginManager (under the name the app calls it by), a plain plugin host: it reads a
 * plugin APK's package information (PackageManager.getPackageArchiveInfo), keeps the loaded plugins by package, and
 * starts a plugin activity as an ordinary activity of the plugin's package instead of inside a proxy activity. As the
 * library does, until an APK is loaded the named class is started as the host's own activity (an unknown one throws,
 * as the platform does), and after that an empty package name throws.
 */
public class PluginLauncher {

    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;

    private static PluginLauncher instance;

    private final Context context;
    private final HashMap<String, PluginPackage> packages = new HashMap<String, PluginPackage>();
    private boolean external;

    private PluginLauncher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PluginLauncher getInstance(Context context) {
        if (instance == null) {
            instance = new PluginLauncher(context);
        }
        return instance;
    }

    /** the plugin APK's package, null when the file is no APK */
    public synchronized PluginPackage loadApk(String apkPath) {
        external = true;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            return null;
        }
        PluginPackage p = new PluginPackage(apkPath, info);
        packages.put(p.packageName, p);
        return p;
    }

    public synchronized void remove(String packageName) {
        packages.remove(packageName);
    }

    public int startPluginActivity(Context context, DLIntent dlIntent) {
        Intent intent = new Intent(dlIntent);
        synchronized (this) {
            if (!external) {
                intent.setClassName(context, dlIntent.getPluginClass());
                if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                    throw new ActivityNotFoundException(dlIntent.getPluginClass());
                }
                context.startActivity(intent);
                return START_RESULT_SUCCESS;
            }
            if (TextUtils.isEmpty(dlIntent.getPluginPackage())) {
                throw new NullPointerException("disallow null packageName.");
            }
            if (!packages.containsKey(dlIntent.getPluginPackage())) {
                return START_RESULT_NO_PKG;
            }
        }
        intent.setComponent(new ComponentName(dlIntent.getPluginPackage(), dlIntent.getPluginClass()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return START_RESULT_SUCCESS;
    }
}
