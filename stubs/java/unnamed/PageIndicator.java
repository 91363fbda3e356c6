package unnamed;

import android.support.v4.view.ViewPager;

/**
 * Small replacement for the ViewPagerIndicator library's PageIndicator (a UI library, called members only): an
 * indicator that follows a ViewPager as its page-change listener and hands the page events on to another listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
