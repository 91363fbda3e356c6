package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of a ViewPager made of ready views, each with its title (the tab's text).
 */
public class SearchPagerAdapter extends PagerAdapter {

    private final ArrayList<View> views;
    private final ArrayList<String> titles;

    /** codes: the pages' codes, which the pages carry themselves (their tag) */
    public SearchPagerAdapter(ArrayList<View> views, ArrayList<String> titles, ArrayList<String> codes) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
