/*
 * Shows the user's business cards as a vertical list sorted by a pinyin comparator, with search,
 * pull-to-refresh, an empty-state view and ways to create or scan cards. Data reaches the list by
 * two routes. The controller's data-changed callback hands its card list straight to
 * SortCardsTask, while a search or reload runs LoadCardsTask, which queries on a background thread
 * and then starts SortCardsTask. SortCardsTask sorts off the UI thread, and its onPostExecute
 * either swaps the result into the adapter's list or shows the empty layout. The refresh spinner
 * is turned on before each load and turned off only in showCards.
 */
package com.ralreno.oncon.app.busicard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.BusiCard;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BusiCardAdapter;
import unnamed.BusiCardController;
import unnamed.BusiCardPopupWindow;
import unnamed.ClickUtils;
import unnamed.PinyinComparator;
import unnamed.SpaceItemDecoration;

public class BusiCardActivity extends BaseActivity {

    TitleView titleView;
    SearchBar searchBar;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;

    BusiCardPopupWindow popupMenu;

    BusiCardAdapter adapter;
    /**
     * Backing list given to the adapter; showCards only changes it in place, so the adapter always
     * sees the same list object.
     */
    ArrayList<BusiCard> cards = new ArrayList<>();

    BusiCardController manager;
    /**
     * Most recent query task, kept so a newer load or onDestroy can cancel it.
     */
    LoadCardsTask loadTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.app_busi_card_list_activity);

        manager = new BusiCardController(this);
        // Set before manager.loadCards is called below, so the first data change already reaches
        // this listener; the controller's list is sorted in place and then shown.
        manager.listener = new BusiCardController.OnDataChangedListener() {
            @Override
            public void onDataChanged(boolean success) {
                new SortCardsTask().execute(manager.cardList);
            }
        };
        titleView = (TitleView) findViewById(R.id.title);
        searchBar = (SearchBar) findViewById(R.id.search);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void search() {
                search2();
            }

            @Override
            public void clear() {
                loadCards();
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false) {
            @Override
            public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler,
                                          RecyclerView.State state) {
                return super.scrollVerticallyBy(dx, recycler, state);
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BusiCardAdapter(this, cards);
        recyclerView.setAdapter(adapter);

        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.dp13p5), 0);
        recyclerView.addItemDecoration(spaceItemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // With an empty search box a pull reloads at once; otherwise only the text is cleared and
        // no load is started here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (TextUtils.isEmpty(searchBar.searchEdit.getText().toString())){
                    loadCards();
                }else {
                    // 清除查询条件
                    searchBar.searchEdit.setText("");
                }
            }
        });
        // The spinner stays on until showCards runs for the first sorted result.
        refreshLayout.setRefreshing(true);

        manager.loadCards(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (RESULT_OK == resultCode) {
            // A RESULT_OK for request 1001 reloads the list with the current search text. For 1002
            // the returned "path" extra goes to scanCard, and a successful scan opens the detail
            // screen in mode "1" with the scanned card.
            if (1001 == requestCode) {
                loadCards();
            } else if (1002 == requestCode) {
                manager.scanCard(intent.getStringExtra("path"),
                        new BusiCardController.OnScanListener() {
                            @Override
                            public void scanBusiCard(boolean success, BusiCard card) {
                                if (success) {
                                    BusiCardController.openDetail(BusiCardActivity.this, card,
                                            "1");
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the pending query's onPostExecute from running, so no sort or view
        // update starts after the activity is gone.
        if (null != loadTask && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /*---------------------------------------
     * 数据刷新
     *--------------------------------------*/

    private synchronized void loadCards() {
        // Restarts the query by cancelling any earlier task first. A cancelled AsyncTask skips
        // onPostExecute, so older results never reach the sort step. The current search text,
        // possibly empty, is the query.
        refreshLayout.setRefreshing(true);
        if (null != loadTask && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new LoadCardsTask();
        loadTask.execute(searchBar.searchEdit.getText().toString());
    }

    private void search2() {
        loadCards();
    }

    /*---------------------------------------
     * OnClickListener
     *--------------------------------------*/

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (view.getId() == R.id.common_title_TV_right) {
            // Fast repeated taps are dropped so the popup is not shown twice; the popup is built
            // on first use and reused afterwards.
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (null == popupMenu) {
                popupMenu = new BusiCardPopupWindow(this);
            }
            popupMenu.showAt(view);
        } else if (view.getId() == R.id.new_card) {
            BusiCardController.openDetail(this, null, "1");
        } else if (view.getId() == R.id.scan_card) {
            BusiCardController.openScanner(this);
        }
    }

    /*---------------------------------------
     * AsyncTask
     *--------------------------------------*/

    class LoadCardsTask extends AsyncTask<String, Integer, List> {

        @Override
        protected List doInBackground(String... params) {
            return queryCards(params);
        }

        @Override
        protected void onPostExecute(List result) {
            sortResults(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        /**
         * Runs on the background thread with params[0] as the search text; any Throwable is logged
         * and null is returned.
         */
        protected List queryCards(String... params) {
            try {
                return manager.queryCards(params[0]);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            return null;
        }

        protected void sortResults(List result) {
            new SortCardsTask().execute(result);
        }

        protected void onProgress(Integer... values) {
        }

    }

    class SortCardsTask extends AsyncTask<List, Integer, List> {

        @Override
        protected List doInBackground(List... params) {
            return sortCards(params);
        }

        @Override
        protected void onPostExecute(List result) {
            showCards(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        /**
         * Sorts the given list in place and returns that same list. Example: a null list from a
         * failed query makes Collections.sort throw, the catch logs it, and null goes to
         * showCards, which then shows the empty layout.
         */
        protected List sortCards(List... params) {
            try {
                Collections.sort(params[0], new PinyinComparator());
                return params[0];
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            return null;
        }

        protected void showCards(List result) {
            refreshLayout.setRefreshing(false);
            // Null or empty results hide the list behind the empty layout and leave the adapter's
            // list as it was; otherwise the rows are replaced wholesale and the adapter redraws.
            if (null == result || 0 == result.size()) {
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                cards.clear();
                cards.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }

        protected void onProgress(Integer... values) {
        }
    }

}
