package unnamed;

import android.support.v4.view.ViewPager;

/**
 * Small replacement for the ViewPagerIndicator library's PageIndicator (a UI library, called members only): an
 * indicator that follows a ViewPager as its page-change listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
