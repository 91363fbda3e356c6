/*
 * Looks up a plugin's activity class name in the app's own manifest meta-data, under "plugin."
 * followed by the plugin name, so "chat" reads "plugin.chat".
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralreno.oncon.application.MyApplication;

/**
 * 插件入口界面的登记：清单中 &lt;meta-data android:name="plugin.&lt;插件名&gt;" android:value="&lt;界面类名&gt;"&gt;
 */
public class PluginActivityRegistry {

    /** 插件名对应的界面类名，未登记时为 null */
    public static String getActivityName(String pluginKey) {
        try {
            MyApplication app = MyApplication.getInstance();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            return info.metaData == null ? null : info.metaData.getString("plugin." + pluginKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
