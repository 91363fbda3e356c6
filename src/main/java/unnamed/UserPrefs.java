package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.data.AccountData;

/**
 * What the app remembers of the logged-in user between starts: whether the face verification is done.
 */
public class UserPrefs {

    private final SharedPreferences sp;

    public UserPrefs(Context context) {
        sp = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    public boolean isFaceRegistered() {
        return sp.getBoolean("face_registered_" + AccountData.getInstance().getUsername(), false);
    }

    public void setFaceRegistered(boolean registered) {
        sp.edit().putBoolean("face_registered_" + AccountData.getInstance().getUsername(), registered).apply();
    }
}
