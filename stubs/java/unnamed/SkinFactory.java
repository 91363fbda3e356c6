package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for Android-Skin-Loader's SkinInflaterFactory (a skin library, under the name the app calls it by): applies
 * a view's skin attributes (background, textColor) from the current skin (SkinManager).
 */
public class SkinFactory {

    public void apply(Context context, View view, List<SkinAttr> attrs) {
        for (SkinAttr attr : attrs) {
            if ("background".equals(attr.attrName)) {
                view.setBackground(SkinManager.getInstance().getDrawable(attr.attrValueRefId));
            } else if ("textColor".equals(attr.attrName) && view instanceof TextView) {
                ((TextView) view).setTextColor(SkinManager.getInstance().getColor(attr.attrValueRefId));
            }
        }
    }
}
