/*
 * Reads an APK file's package information with no extra flags, so only the basic fields are
 * filled.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 安装包信息
 */
public class PackageUtil {

    /** APK 文件的包信息，不是 APK 时为 null */
    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    }
}
