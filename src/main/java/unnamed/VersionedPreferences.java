package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file with a version, in the manner of SQLiteOpenHelper: the first opening calls onCreate, an
 * opening with a newer version than the one stored calls onUpgrade; the version is then stored.
 */
public abstract class VersionedPreferences {

    private static final String VERSION_KEY = "prefs_version";

    private final SharedPreferences prefs;

    public VersionedPreferences(Context context, String name, int version) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        int stored = prefs.getInt(VERSION_KEY, 0);
        if (stored == 0) {
            onCreate(prefs);
        } else if (stored < version) {
            onUpgrade(prefs, stored, version);
        }
        if (stored != version) {
            prefs.edit().putInt(VERSION_KEY, version).commit();
        }
    }

    public abstract void onCreate(SharedPreferences prefs);

    public abstract void onUpgrade(SharedPreferences prefs, int oldVersion, int newVersion);

    public SharedPreferences getPreferences() {
        return prefs;
    }
}
