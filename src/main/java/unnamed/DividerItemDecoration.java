package unnamed;

import android.content.Context;

/**
 * The support library's list divider (orientation 0 horizontal, 1 vertical) under the name the contact lists use.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
