package unnamed;

/**
 * Small replacement for the ViewPagerIndicator library's IconPagerAdapter (a UI library, called members only): marks a
 * pager adapter whose pages have icons; the app only tests for it.
 */
public interface IconPagerAdapter {
}
