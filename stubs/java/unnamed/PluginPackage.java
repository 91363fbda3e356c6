package unnamed;

import android.content.pm.PackageInfo;

/**
 * Stand-in for DynamicLoadApk's DLPluginPackage (under the name the app calls it by): a loaded plugin APK's package
 * information.
 */
public class PluginPackage {

    public final String packageName;
    public final String apkPath;
    public final PackageInfo packageInfo;

    PluginPackage(String apkPath, PackageInfo packageInfo) {
        this.apkPath = apkPath;
        this.packageInfo = packageInfo;
        this.packageName = packageInfo.packageName;
    }
}
