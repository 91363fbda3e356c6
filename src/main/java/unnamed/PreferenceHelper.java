/*
 * Reads one saved text setting from the app's private preferences file, giving "" for a missing
 * key.
 */
package unnamed;

import android.content.Context;

/**
 * 应用的简单配置项（按键保存的文字）
 */
public class PreferenceHelper {

    /** 键对应的文字，没有时为空 */
    public static String read(Context context, String key) {
        return context.getSharedPreferences("oncon_preference", Context.MODE_PRIVATE).getString(key, "");
    }
}
