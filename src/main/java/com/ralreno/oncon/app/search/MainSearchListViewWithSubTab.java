/*
 * Shows one page of search results: an optional bar with two sub-tabs above an ElasticScrollView
 * list. setSearchType sets the page up. Codes -1, 1, 2 and 4 get one SearchResultAdapter over
 * results, and 2 and 4 also show the sub-tab bar. Any other code gets a SectionAdapter with four
 * headed sections, each over its own category list. The owner sets the listeners and the search
 * word. The page copies incoming results into the lists its adapters already hold, notifies those
 * adapters and then resizes the list to its content. Sub-tab clicks switch searchType between 2
 * and 3 or between 4 and 5 before calling tabListener.
 */
package com.ralreno.oncon.app.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.ElasticScrollView;

import java.util.ArrayList;

import unnamed.ListViewUtil;
import unnamed.SearchResultAdapter;
import unnamed.SectionAdapter;

public class MainSearchListViewWithSubTab extends LinearLayout {

    public LinearLayout titleBar;
    public TextView leftBar;
    public TextView rightBar;
    public ElasticScrollView listView;
    public BaseAdapter adapter;
    public TabChangeListener tabListener;
    public CategoryClickListener categoryListener;

    /**
     * Shown in every section header; while it is empty the headers are hidden.
     */
    public String searchWord;

    /**
     * 0 means the sectioned page, and the sub-tab methods change 2/3 and 4/5.
     */
    public int searchType = 0;

    /**
     * The four section adapters, filled only for the sectioned page, so that reloadData and
     * setAllResults can notify each one.
     */
    private ArrayList adapterList = new ArrayList();

    /**
     * Backs the single adapter. It is refilled in place because the adapter holds this same list
     * object.
     */
    public ArrayList results = new ArrayList();
    /**
     * The four category lists back the section adapters, and getSectionView also reads their sizes
     * to decide which dividers to show.
     */
    public ArrayList personResults = new ArrayList();
    public ArrayList postResults = new ArrayList();
    public ArrayList commResults = new ArrayList();
    public ArrayList notiResults = new ArrayList();

    public MainSearchListViewWithSubTab(Context context) {
        super(context);
        initViews();
    }

    public MainSearchListViewWithSubTab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainSearchListViewWithSubTab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private SectionAdapter sectionAdapter = new SectionAdapter() {

        @Override
        protected View getSectionView(String categoryName, int section, View convertView, ViewGroup parent) {
            CategoryHolder categoryHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                categoryHolder = new CategoryHolder();

                convertView = inflater.inflate(R.layout.app_search_main_category_title, null);
                categoryHolder.titleView = (TextView) convertView.findViewById(R.id.bigCategory);
                categoryHolder.searchView = (TextView) convertView.findViewById(R.id.search);
                categoryHolder.searchDividerView = (TextView) convertView.findViewById(R.id.search_divider);
                categoryHolder.moreView = (TextView) convertView.findViewById(R.id.more);
                categoryHolder.dividerView = convertView.findViewById(R.id.divider);
                categoryHolder.dividerDownView = convertView.findViewById(R.id.divider_down);
                convertView.setTag(categoryHolder);
            } else {
                categoryHolder = (CategoryHolder) convertView.getTag();
            }

            categoryHolder.titleView.setText(categoryName);
            categoryHolder.searchView.setText(searchWord);
            if (TextUtils.isEmpty(searchWord)) {
                convertView.setVisibility(View.GONE);
            }else {
                convertView.setVisibility(View.VISIBLE);
            }
            String name = categoryHolder.titleView.getText().toString();
            if (name.equals(getContext().getString(R.string.app_search_main_titles_person))) {
                if(personResults.size()>0){
                    categoryHolder.dividerView.setVisibility(View.GONE);
                    categoryHolder.dividerDownView.setVisibility(View.GONE);
                }else{
                    categoryHolder.dividerView.setVisibility(View.VISIBLE);
                    categoryHolder.dividerDownView.setVisibility(View.VISIBLE);
                }
            }else if (name.equals(getContext().getString(R.string.app_search_main_titles_post))) {
                if(personResults.size()==0&&postResults.size()>0){
                    categoryHolder.dividerView.setVisibility(View.GONE);
                }else{
                    categoryHolder.dividerView.setVisibility(View.VISIBLE);
                }
                categoryHolder.dividerDownView.setVisibility(View.VISIBLE);
            }else if (name.equals(getContext().getString(R.string.app_search_main_titles_noti))) {
                if(personResults.size()==0&&postResults.size()==0&&notiResults.size()>0){
                    categoryHolder.dividerView.setVisibility(View.GONE);
                }else{
                    categoryHolder.dividerView.setVisibility(View.VISIBLE);
                }
                categoryHolder.dividerDownView.setVisibility(View.VISIBLE);
            }else if (name.equals(getContext().getString(R.string.app_search_main_titles_comm))) {
                if(personResults.size()==0&&postResults.size()==0&&notiResults.size()==0&&commResults.size()>0){
                    categoryHolder.dividerView.setVisibility(View.GONE);
                }else{
                    categoryHolder.dividerView.setVisibility(View.VISIBLE);
                }
                categoryHolder.dividerDownView.setVisibility(View.VISIBLE);
            }

            final CategoryHolder finalCategoryHolder = categoryHolder;
            // The listener is set again on every bind and reads the title at click time, so a
            // reused header reports its current category. Codes -1, 1, 2 and 4 match the page
            // codes.
            categoryHolder.moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    String name = finalCategoryHolder.titleView.getText().toString();
                    if (name.equals(getContext().getString(R.string.app_search_main_titles_person))) {
                        if (categoryListener != null) {
                            categoryListener.onCategoryClick(-1);
                        }
                    }else if (name.equals(getContext().getString(R.string.app_search_main_titles_post))) {
                        if (categoryListener != null) {
                            categoryListener.onCategoryClick(1);
                        }
                    }else if (name.equals(getContext().getString(R.string.app_search_main_titles_noti))) {
                        if (categoryListener != null) {
                            categoryListener.onCategoryClick(2);
                        }
                    }else if (name.equals(getContext().getString(R.string.app_search_main_titles_comm))) {
                        if (categoryListener != null) {
                            categoryListener.onCategoryClick(4);
                        }
                    }
                }
            });
            return convertView;
        }

        // Holds a header's child views so that a reused header needs no more findViewById calls.
        class CategoryHolder {
            TextView titleView;
            TextView searchView;
            TextView searchDividerView;
            TextView moreView;
            View dividerView;
            View dividerDownView;
        }
    };

    private void initViews() {
        // Load-more starts off and is switched on later by setResults. The list gets a light
        // divider, which the sectioned page sets to zero height.
        LayoutInflater.from(getContext()).inflate(R.layout.app_search_main_listview_with_subtab, this);
        titleBar = (LinearLayout)findViewById(R.id.title_bar);
        leftBar = (TextView) findViewById(R.id.leftbar);
        rightBar = (TextView) findViewById(R.id.rightbar);
        listView = (ElasticScrollView) findViewById(R.id.listV);
        listView.setLoadMoreFinished(true);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.parseColor("#f5f6f7"));
        listView.listView.setDivider(colorDrawable);
        listView.listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.app_search_divider_h));
    }

    /**
     * Moves 3 to 2 and 5 to 4. Other codes stay the same, so on other pages only the selected
     * state changes.
     */
    public void selectLeftTab() {
        if (searchType == 3) {
            searchType = 2;
        }
        if (searchType == 5) {
            searchType = 4;
        }
        leftBar.setSelected(true);
        rightBar.setSelected(false);
    }

    /**
     * Moves 2 to 3 and 4 to 5, the reverse of selectLeftTab.
     */
    public void selectRightTab() {
        if (searchType == 2) {
            searchType = 3;
        }
        if (searchType == 4) {
            searchType = 5;
        }
        leftBar.setSelected(false);
        rightBar.setSelected(true);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * Pull-to-refresh is turned off, so only load-more reaches the listener.
     */
    public void setonRefreshListener(ElasticScrollView.OnRefreshListener refreshListener) {
        listView.setonRefreshListener(refreshListener);
        listView.setRefreshable(false);
    }

    /**
     * The owner calls this once per page, before any results arrive. It chooses the adapter and
     * hides the sub-tab bar unless the code is 2 or 4.
     */
    public void setSearchType(int searchType) {

        this.searchType = searchType;

        titleBar.setVisibility(View.GONE);

        if(this.searchType == -1
                ||this.searchType == 1
                ||this.searchType == 2
                ||this.searchType == 4){

            adapter = new SearchResultAdapter(getContext(), results, this.searchType,false);

            if (this.searchType == 2 || this.searchType == 4) {
                titleBar.setVisibility(View.VISIBLE);
                leftBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectLeftTab();
                        if (tabListener != null) {
                            tabListener.onTabChanged();
                        }
                    }
                });
                rightBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectRightTab();
                        if (tabListener != null) {
                            tabListener.onTabChanged();
                        }
                    }
                });
                if (this.searchType == 2) {
                    leftBar.setText(R.string.app_search_main_bar_noti_recv);
                    rightBar.setText(R.string.app_search_main_bar_noti_send);
                }else if (this.searchType == 4) {
                    leftBar.setText(R.string.app_search_main_bar_comm_recv);
                    rightBar.setText(R.string.app_search_main_bar_comm_send);
                }
            }

        }else{
            adapter = sectionAdapter;

            // This local adapter shadows the field, which already holds sectionAdapter. Its scope
            // ends with the block, so setAdapter below receives the section adapter.
            SearchResultAdapter adapter = new SearchResultAdapter(getContext(), personResults, -1,true);
            sectionAdapter.addSection(getResources().getString(R.string.app_search_main_titles_person), adapter);
            adapterList.add(adapter);

            adapter = new SearchResultAdapter(getContext(), postResults, 1,true);
            sectionAdapter.addSection(getResources().getString(R.string.app_search_main_titles_post), adapter);
            adapterList.add(adapter);

            adapter = new SearchResultAdapter(getContext(), notiResults, 2,true);
            sectionAdapter.addSection(getResources().getString(R.string.app_search_main_titles_noti), adapter);
            adapterList.add(adapter);

            adapter = new SearchResultAdapter(getContext(), commResults, 4,true);
            sectionAdapter.addSection(getResources().getString(R.string.app_search_main_titles_comm), adapter);
            adapterList.add(adapter);
            // Section headers draw their own dividers, so the list dividers are set to zero
            // height.
            listView.listView.setDividerHeight(0);
        }

        setAdapter(adapter);
    }

    /**
     * When append is false, the lists are emptied and their adapters notified: results for any
     * nonzero code, or all four category lists for code 0. The height is recomputed in both cases.
     */
    public void reloadData(boolean append) {
        if (!append) {
            if (searchType != 0) {
                results.clear();
                adapter.notifyDataSetChanged();
            } else {
                personResults.clear();
                postResults.clear();
                commResults.clear();
                notiResults.clear();
                for (int i = 0; i < adapterList.size(); i++) {
                    ((BaseAdapter) adapterList.get(i)).notifyDataSetChanged();
                }
            }
        }
        ListViewUtil.setListViewHeightBasedOnChildren(listView.listView);
        listView.showRefreshState(4);
    }

    /**
     * The order is person, post, noti, comm. The lists are refilled in place so the section
     * adapters stay bound, and load-more stays off for the sectioned page.
     */
    public void setAllResults(ArrayList result1, ArrayList result2, ArrayList result3, ArrayList result4) {

        personResults.clear();
        personResults.addAll(result1);
        postResults.clear();
        postResults.addAll(result2);
        notiResults.clear();
        notiResults.addAll(result3);
        commResults.clear();
        commResults.addAll(result4);

        for (int i = 0; i < adapterList.size(); i++) {
            ((BaseAdapter) adapterList.get(i)).notifyDataSetChanged();
        }
        listView.setLoadMoreFinished(true);

        ListViewUtil.setListViewHeightBasedOnChildren(listView.listView);
    }

    public void setResults(ArrayList result) {
        results.clear();
        results.addAll(result);
        adapter.notifyDataSetChanged();

        // a full page of 10 means more results may follow
        if(result.size()==0||result.size()%10>0) {
            listView.setLoadMoreFinished(true);
        }else{
            listView.setLoadMoreFinished(false);
        }
        ListViewUtil.setListViewHeightBasedOnChildren(listView.listView);
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * Called after a sub-tab click, once searchType already holds the new code.
     */
    public interface TabChangeListener {
        void onTabChanged();
    }
    /**
     * Receives -1, 1, 2 or 4 for the section whose "more" was clicked.
     */
    public interface CategoryClickListener {
        void onCategoryClick(int type);
    }
}
