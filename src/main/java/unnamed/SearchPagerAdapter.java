package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * The pages of a ViewPager made of ready views, each with its title (the tab's text).
 */
public class SearchPagerAdapter extends PageAdapter {

    private final ArrayList<String> titles;

    /** codes: the pages' codes, which the pages carry themselves (their tag) */
    public SearchPagerAdapter(ArrayList<View> views, ArrayList<String> titles, ArrayList<String> codes) {
        super(views);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
