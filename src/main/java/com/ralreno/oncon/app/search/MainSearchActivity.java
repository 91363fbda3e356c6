/*
 * Runs the global search screen: a search bar above a ViewPager of MainSearchListViewWithSubTab
 * pages, with one page per title in a string-array resource. Each page carries a type code. -1, 1,
 * 2 and 4 go to the four named categories, and 0 goes to any other title, which shows all four
 * categories in sections. The notice and comm pages switch between 2/3 and 4/5 with their
 * sub-tabs. Before each search the activity copies the current page's code into searchType, and
 * doSearch hands that code and the keyword to AppSearchPresenter. The presenter answers through
 * onSearchFinished, which uses searchType to choose the page and result list to fill. Pages are
 * added in array order, while the callback and the category jumps use fixed indices 0 to 4.
 */
package com.ralreno.oncon.app.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.search.widget.SearchTabPageIndicator;
import com.ralreno.oncon.widget.ElasticScrollView;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.AppSearchPresenter;
import unnamed.CallDialer;
import unnamed.SearchPagerAdapter;
import unnamed.StringUtil;

/**
 *
 * 全局搜索activity
 */
public class MainSearchActivity extends BaseActivity implements ElasticScrollView.OnRefreshListener{
    /**
     * The three lists are filled in the same loop, so index i names the same page in each.
     * tabTitles and tabCodes both receive the title string.
     */
    private ArrayList<View> tabViews = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<String> tabCodes = new ArrayList<>();

    private ViewPager viewPager;
    private SearchBar searchBar;
    private SearchPagerAdapter pagerAdapter;
    private SearchTabPageIndicator tabIndicator;
    private LinearLayout searchLayout;
    private String[] tabTitleArray;

    private TextView personTab;
    private TextView postTab;
    private TextView notiTab;
    private TextView commTab;

    /**
     * Set when a search with a non-empty keyword starts, and cleared by resetSearch. The bar's
     * clear action resets the screen only while this is true.
     */
    private boolean searching = false;
    /**
     * Changed by page selection, tab clicks and sub-tab changes. The callback reads it when
     * results arrive, not when the search started, so results are routed by whatever type is
     * current at that moment.
     */
    private int searchType = 0;

    private AppSearchPresenter searchManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before initViews, but its callback only reads tabViews, which
        // initViews fills before any search can start.
        searchManager = new AppSearchPresenter(this);
        searchManager.callback = new AppSearchPresenter.SearchCallback() {
            @Override
            public void onSearchFinished(boolean more) {
                // Type 0 fills page 0 with four lists. The other types map to pages: -1 to 1, 1 to
                // 2, 2 or 3 to 3, and 4 or 5 to 4. Each sub-tab pair shares one page. Any other
                // code is ignored.
                if (searchType == 0) {
                    ((MainSearchListViewWithSubTab)tabViews.get(0)).setAllResults(
                            searchManager.topResults,
                            searchManager.type1Results,
                            searchManager.type2Results,
                            searchManager.type4Results
                    );
                }else if (-1 == searchType) {
                    ((MainSearchListViewWithSubTab) tabViews.get(1)).setResults(searchManager.allResults);
                }else if (1 == searchType) {
                    ((MainSearchListViewWithSubTab) tabViews.get(2)).setResults(searchManager.moreType1Results);
                }else if (2 == searchType || 3 == searchType) {
                    ((MainSearchListViewWithSubTab) tabViews.get(3)).setResults(searchManager.moreType2Results);
                }else if (4 == searchType || 5 == searchType) {
                    ((MainSearchListViewWithSubTab) tabViews.get(4)).setResults(searchManager.moreType4Results);
                }
            }
        };
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.app_search_main_activity);

        // The placeholder view takes the real status bar height, so content starts below the
        // status bar.
        if (AppConstants.fakeStatusBar) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.fake_status_bar).getLayoutParams().height = CallDialer.getStatusBarHeight(this);
        }

        //tab
        personTab = (TextView) findViewById(R.id.search_person);
        // The four text tabs pass page indices 1 to 4 to onTabSelected; they are not type codes.
        personTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(1);
            }
        });
        postTab = (TextView) findViewById(R.id.search_post);
        postTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(2);
            }
        });
        notiTab = (TextView) findViewById(R.id.search_noti);
        notiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(3);
            }
        });
        commTab = (TextView) findViewById(R.id.search_comm);
        commTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(4);
            }
        });

        searchLayout = (LinearLayout) findViewById(R.id.search_Layout);

        //pager
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabIndicator = (SearchTabPageIndicator) findViewById(R.id.indicator);
        tabTitleArray = getResources().getStringArray(R.array.app_search_main_titles);
        // A page's type comes from comparing its title with the four category strings. A title
        // that matches none of them becomes the type-0 sectioned page.
        for (String titleStr : tabTitleArray) {
            final MainSearchListViewWithSubTab listView = new MainSearchListViewWithSubTab(this);
            listView.setonRefreshListener(this);
            if (titleStr.equals(getString(R.string.app_search_main_titles_person))) {
                listView.setSearchType(-1);
            }else if (titleStr.equals(getString(R.string.app_search_main_titles_post))) {
                listView.setSearchType(1);
            }else if (titleStr.equals(getString(R.string.app_search_main_titles_noti))) {
                listView.setSearchType(2);
                // On a sub-tab change the page has already moved its own code, for example from 2
                // to 3, so the activity copies that code and searches again.
                listView.tabListener = new MainSearchListViewWithSubTab.TabChangeListener() {
                    @Override
                    public void onTabChanged() {
                        searchType = listView.searchType;
                        doSearch("");
                    }
                };
            }else if (titleStr.equals(getString(R.string.app_search_main_titles_comm))) {
                listView.setSearchType(4);
                listView.tabListener = new MainSearchListViewWithSubTab.TabChangeListener() {
                    @Override
                    public void onTabChanged() {
                        searchType = listView.searchType;
                        doSearch("");
                    }
                };
            }else {
                listView.setSearchType(0);
                // A section's "more" click jumps to that category's page: -1 to page 1, 1 to page
                // 2, 2 to page 3 and 4 to page 4. The search then runs from onPageSelected.
                listView.categoryListener = new MainSearchListViewWithSubTab.CategoryClickListener() {
                    @Override
                    public void onCategoryClick(int type) {
                        if (type == -1) {
                            viewPager.setCurrentItem(1);
                        }else if (type == 1) {
                            viewPager.setCurrentItem(2);
                        }else if (type == 2) {
                            viewPager.setCurrentItem(3);
                        }else if (type == 4) {
                            viewPager.setCurrentItem(4);
                        }
                    }
                };
            }
            // The title is kept as a tag on the page view under R.id.tag_code.
            listView.setTag(R.id.tag_code, titleStr);
            tabTitles.add(titleStr);
            tabCodes.add(titleStr);
            tabViews.add(listView);
        }

        pagerAdapter = new SearchPagerAdapter(tabViews, tabTitles, tabCodes);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (SearchTabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Entering page 3 or 4 resets it to its left sub-tab, so a page left at code 3
                // comes back as 2 before the search below.
                switch (position) {
                    case 3:
                    case 4:
                        MainSearchListViewWithSubTab tab;
                        tab = (MainSearchListViewWithSubTab) tabViews.get(position);
                        tab.selectLeftTab();
                        break;
                    default:
                        break;
                }
                // Read after the reset above, so the search always uses the code of the sub-tab
                // now shown.
                searchType = ((MainSearchListViewWithSubTab) tabViews.get(position)).searchType;
                doSearch("");
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        initSearchBar();
    }

    private void initSearchBar() {
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        // This is the hint before any search; doSearch later swaps it for the current page's hint.
        searchBar.searchEdit.setHint(getString(R.string.app_search_main_memo));
        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void search() {
                doSearch("");
            }
            @Override
            public void clear() {
                // Clearing does nothing until a search has run; after that it cancels the search
                // and goes back to the start state.
                if(searching){
                    resetSearch();
                }
            }
        };
        searchBar.textChangeListener = new SearchBar.TextChangeListener() {
            @Override
            public void textChanged() {
            }
        };
        searchBar.initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Errors during teardown are logged instead of being thrown out of onDestroy.
            searchManager.cancelSearch();
            searchManager.release();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both buttons close the screen; the right one hides the keyboard first.
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.top_search_right_txt) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBar.searchEdit.getWindowToken(), 0);
            finish();
        }
    }

    /**
     * index is a page index. Choosing the page already shown reruns the search here, resetting the
     * sub-tab on pages 3 and 4, because selecting the current page again does not report a page
     * change. Choosing another page leaves the search to onPageSelected.
     */
    private void onTabSelected(int index) {
        String keyword = StringUtil.trim(searchBar.searchEdit.getText().toString());
        if(index == viewPager.getCurrentItem()) {
            switch (index) {
                case 3:
                case 4:
                    MainSearchListViewWithSubTab tab;
                    tab = (MainSearchListViewWithSubTab) tabViews.get(index);
                    tab.selectLeftTab();
                    break;
                default:
                    break;
            }
            searchType = ((MainSearchListViewWithSubTab) tabViews.get(index)).searchType;
            doSearch("");
        }else {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * loadType is "" for a fresh search and "load_type_more" to append the next results. The
     * result area and the hint are updated even when the keyword from StringUtil.trim is empty,
     * but no search runs in that case.
     */
    private void doSearch(String loadType) {
        String keyword = StringUtil.trim(searchBar.searchEdit.getText().toString());

        if( searchLayout.getVisibility() == View.GONE) {
            searchLayout.setVisibility(View.VISIBLE);
        }

        switch (viewPager.getCurrentItem()) {
            case 1:
                searchBar.searchEdit.setHint(R.string.app_search_main_memo_1);
                break;
            case 2:
                searchBar.searchEdit.setHint(R.string.app_search_main_memo_2);
                break;
            case 3:
                searchBar.searchEdit.setHint(R.string.app_search_main_memo_3);
                break;
            case 4:
                searchBar.searchEdit.setHint(R.string.app_search_main_memo_4);
                break;
            default:
                searchBar.searchEdit.setHint(R.string.app_search_main_memo);
                break;
        }

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        searching = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.searchEdit.getWindowToken(), 0);
        // A fresh search empties the current page first, and a load-more keeps its rows, because
        // append is true for any non-empty loadType.
        MainSearchListViewWithSubTab tab = (MainSearchListViewWithSubTab) tabViews.get(viewPager.getCurrentItem());
        tab.setSearchWord(keyword);
        tab.reloadData(!"".equals(loadType));
        searchManager.startSearch(searchType, keyword,loadType);
    }

    /**
     * The result area is hidden last because moving to page 0 can run doSearch, which would make
     * it visible again. That doSearch finds an empty keyword, because the text is cleared first.
     */
    private void resetSearch() {
        searchManager.cancelSearch();
        searching = false;
        searchBar.searchEdit.setText("");
        viewPager.setCurrentItem(0);
        searchLayout.setVisibility(View.GONE);
    }
    /**
     * 无下拉刷新
     **/
    @Override
    public void onRefresh(View refreshTool) {
    }
    /**
     * Load-more appends results to the current page with the same searchType.
     */
    @Override
    public void onLoadMore(View refreshTool) {
        doSearch("load_type_more");
    }
}
