package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Small replacement for the ViewPagerIndicator library's IcsLinearLayout (a UI library, called members only): the
 * tabs' row, a LinearLayout styled by the theme attribute given, whose divider settings LinearLayout itself draws.
 */
public class TabLinearLayout extends LinearLayout {

    public TabLinearLayout(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
    }
}
