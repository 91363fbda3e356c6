package unnamed;

import android.graphics.drawable.Drawable;

import com.ralreno.oncon.application.MyApplication;

/**
 * Stand-in for Android-Skin-Loader's SkinManager (a skin library), plain: only the default skin, whose drawables and
 * colours are the app's own resources.
 */
public class SkinManager {

    private static final SkinManager instance = new SkinManager();

    public static SkinManager getInstance() {
        return instance;
    }

    public Drawable getDrawable(int resId) {
        return MyApplication.getInstance().getResources().getDrawable(resId, null);
    }

    public int getColor(int resId) {
        return MyApplication.getInstance().getResources().getColor(resId, null);
    }
}
