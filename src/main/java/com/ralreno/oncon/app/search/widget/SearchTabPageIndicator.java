/*
 * Draws a horizontally scrolling row of text tabs, one per page of a ViewPager's adapter, and
 * keeps the selected tab in step with the pager. setViewPager must be called first: it registers
 * this view as the pager's page-change listener and builds the tabs through updateTabs. Page
 * selections from the pager and clicks on tabs both go through setCurrentItem. That method marks
 * one tab selected and posts a scroll that centres it. onMeasure caps tab widths from the
 * available width in maxTabWidth, which each TabView reads while measuring itself.
 */
package com.ralreno.oncon.app.search.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.IconPagerAdapter;
import unnamed.PageIndicator;
import unnamed.TabLinearLayout;

/**
 * Horizontally scrolling tab strip that follows a ViewPager.
 */
public class SearchTabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Substituted for any null page title so that addTab always receives a title.
	 */
	private static final CharSequence emptyTitle;

	static {
		emptyTitle = "";
	}
	/**
	 * Pending centring scroll. It is kept across detach so that onAttachedToWindow can post it
	 * again.
	 */
	private Runnable scrollTask;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private final TabLinearLayout tabContainer;
	/**
	 * Width cap read by TabView.onMeasure. A value of -1 or less turns the cap off.
	 */
	private int maxTabWidth;
	/**
	 * Last index passed to setCurrentItem while a pager was set. It is reused to recentre after
	 * resizes and to reselect after a rebuild.
	 */
	private int selectedIndex;
	private OnTabReselectedListener reselectedListener;

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The current item is read before setCurrentItem so that a click on the
			// already-current tab can be reported as a reselection. A view that is not a TabView
			// maps to index 0.
			int oldSelected = viewPager.getCurrentItem();
			int newSelected = v instanceof TabView ? ((TabView) v).getIndex() : 0;
			viewPager.setCurrentItem(newSelected);
			if (oldSelected == newSelected && reselectedListener != null) {
				reselectedListener.onTabReselected(newSelected);
			}
		}
	};

	public SearchTabPageIndicator(Context context) {
		this(context, null);
	}

	public SearchTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		tabContainer = new TabLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
		addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		reselectedListener = listener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An exact width means the strip is sized by its parent, so the viewport is stretched to
		// fill it.
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = tabContainer.getChildCount();
		// The cap applies only with two or more tabs and a bounded width. For example, a width of
		// 1000 px gives 400 px per tab for three or more tabs and 500 px for two. With one tab or
		// an UNSPECIFIED width the cap is turned off.
		if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			maxTabWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();
		// A changed exact width moves the tab positions, so the selected tab is centred again.
		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter scroll position
			setCurrentItem(selectedIndex);
		}
	}

	private void scrollToChild(int position) {
		final View child = tabContainer.getChildAt(position);
		if (scrollTask != null) {
			removeCallbacks(scrollTask);
		}
		scrollTask = new Runnable() {
			public void run() {
				// This runs after layout, when the child has real bounds, and centres the child in
				// the strip. For example, a left of 600, a tab width of 200 and a strip width of
				// 500 scroll to 600 - 150 = 450.
				final int scrollPos = child.getLeft() - (getWidth() - child.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				scrollTask = null;
			}
		};
		// Any earlier pending task was removed above, so only the latest target is scrolled to.
		post(scrollTask);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrollTask != null) {
			post(scrollTask);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollTask != null) {
			removeCallbacks(scrollTask);
		}
	}

	@SuppressLint("ResourceAsColor")
    private void addTab(int index, CharSequence text) {
		final TabView tabView = new TabView(getContext());
		tabView.setGravity(Gravity.CENTER);
		// The stored position is what tabClickListener reads back through getIndex.
		tabView.index = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(tabClickListener);
		tabView.setTextColor(getResources().getColorStateList(R.color.app_search_tab_text_color));
		tabView.setText(text);
		tabView.setBackgroundResource(R.drawable.app_search_bar_bg);
		// Each tab gets a fixed width from a dimension resource and fills the container's height.
		tabContainer.addView(tabView, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(
				R.dimen.app_search_tab_item_w), LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(arg0);
		}
	}

	/**
	 * Scroll callbacks are only forwarded; tab selection changes only in onPageSelected.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(arg0, arg1, arg2);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// The tabs are synced first, then the external listener is notified.
		setCurrentItem(arg0);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(arg0);
		}
	}

	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		// The old pager's listener is cleared so that it stops driving this indicator.
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = view.getAdapter();
		// An adapter is required because updateTabs reads the page count and titles from it.
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		viewPager = view;
		view.setOnPageChangeListener(this);
		updateTabs();
	}

	/**
	 * Rebuilds the tabs from the adapter's page titles
	 */
	public void updateTabs() {
		tabContainer.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}

		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = emptyTitle;
			}
			addTab(i, title);
		}

		// The selection is clamped to the last tab after a rebuild. With zero pages it becomes -1,
		// which marks no tab selected.
		if (selectedIndex >= count) {
			selectedIndex = count - 1;
		}
		setCurrentItem(selectedIndex);
		requestLayout();
	}

	/**
	 * 切换tab
	 */
	public void setCurrentItem(int item) {
		// Without a pager the call is ignored and selectedIndex is left unchanged.
		if (viewPager == null) {
			return;
		}
		this.selectedIndex = item;
		viewPager.setCurrentItem(item);

		final int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = tabContainer.getChildAt(i);
			final boolean selected = (i == item);
			child.setSelected(selected);
			// Only the newly selected tab triggers a scroll.
			if (selected) {
				scrollToChild(item);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	@SuppressLint("AppCompatCustomView")
    class TabView extends TextView {
		private int index;

		public TabView(Context context) {
			super(context);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// Re-measure if we went beyond our maximum size.
			if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
				// The tab is measured once at its natural size. If that exceeds the cap, it is
				// measured again at exactly the cap width.
				super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}

		public int getIndex() {
			return index;
		}
	}

}
