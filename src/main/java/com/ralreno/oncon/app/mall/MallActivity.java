/*
 * Runs a mall: CategoryTask fills the category row once and chooses the first category, and each
 * choice, search or clear restarts the goods at page 1 through loadGoods. A GoodsTask fetches one
 * page in the background, taking the keyword and category id as they were when it was made, and
 * appends what comes back. The fields page, more and goodsTask hold the paging state, and the
 * scroll listener reads them to ask for the next page only while none is pending and the last one
 * came back full.
 */
package com.ralreno.oncon.app.mall;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;

import unnamed.Category;
import unnamed.Goods;
import unnamed.GoodsGridAdapter;
import unnamed.MallApi;
import unnamed.SearchHistory;
import unnamed.SearchRecordAdapter;

/**
 * 商城: the mall app's categories, the goods of the chosen one two a row (a page more each time the list reaches its
 * end; a tapped tile opens the goods page) and a search box. A search shows the goods whose names hold the keyword and
 * keeps it first among the recent keywords (SearchHistory), which are listed while the box is empty; a tapped one is
 * searched again. It opens as a native app, with the app's id ("appid") that the mall's calls take.
 */
public class MallActivity extends BaseActivity {

    /**
     * Goods asked for per page; a page with exactly this many leaves more pages possible, and a
     * shorter one ends paging.
     */
    static final int PAGE_SIZE = 10;

    /**
     * Null when the intent carries no "appid"; it goes to every mall request and to the adapter.
     */
    String appId;
    MallApi api;
    SearchHistory history;
    /**
     * One list shared with SearchRecordAdapter and saved through history, newest keyword first,
     * and changed in place so the adapter sees each change.
     */
    ArrayList<String> records;

    SearchBar searchBar;
    ListView recordList;
    LinearLayout categoryLayout;
    ListView goodsList;

    /**
     * The adapter's own list, filled in place; a restart at page 1 empties it.
     */
    ArrayList<Goods> goods = new ArrayList<Goods>();
    GoodsGridAdapter adapter;
    String categoryId = "";
    /**
     * Empty means the chosen category is browsed; any other value makes GoodsTask search by it
     * instead.
     */
    String keyword = "";
    /**
     * The last page number shown, counted from 1; 0 means none yet, and the next request is always
     * page + 1.
     */
    int page;
    /**
     * False until a page arrives, so scrolling cannot ask for a page before the first one comes.
     */
    boolean more;
    /**
     * The request in flight, null when none; onPostExecute clears it.
     */
    GoodsTask goodsTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.app_mall_activity);
        appId = getIntent().getStringExtra("appid");
        api = new MallApi(this);
        history = new SearchHistory(this);
        records = history.getRecords();

        searchBar = (SearchBar) findViewById(R.id.search);
        recordList = (ListView) findViewById(R.id.mall_records);
        categoryLayout = (LinearLayout) findViewById(R.id.mall_categories);
        goodsList = (ListView) findViewById(R.id.mall_goods);

        recordList.setAdapter(new SearchRecordAdapter(this, records));
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped keyword is put in the box and searched again, which moves it to the
                // front of the records.
                searchBar.searchEdit.setText(records.get(position));
                search();
            }
        });
        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void search() {
                MallActivity.this.search();
            }

            @Override
            public void clear() {
                // Clearing leaves search mode and shows the chosen category from page 1.
                keyword = "";
                loadGoods(true);
            }
        };
        searchBar.textChangeListener = new SearchBar.TextChangeListener() {
            @Override
            public void textChanged() {
                showRecords();
            }
        };
        showRecords();

        // a tile is half the list (the screen's width) less the second tile's left margin
        int width = (screenWidth - getResources().getDimensionPixelSize(R.dimen.mall_product_margin_left)) / 2;
        adapter = new GoodsGridAdapter(this, goods, width, appId);
        goodsList.setAdapter(adapter);
        goodsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The next page is asked for only when the last page was full, no request is
                // pending, the list has rows and its last row is on screen; for example first 2,
                // visible 3 and total 5 gives 5 >= 5. The goodsTask check keeps the repeated
                // scroll calls during a load from starting a second request.
                if (more && goodsTask == null && total > 0 && first + visible >= total) {
                    loadGoods(false);
                }
            }
        });
        // Goods are not loaded here; the first page starts when CategoryTask chooses a category.
        new CategoryTask().execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    private void showRecords() {
        boolean empty = searchBar.searchEdit.getText().length() == 0;
        // The keyword list shows only while the box is empty and at least one keyword is stored.
        recordList.setVisibility(empty && records.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void search() {
        String word = searchBar.searchEdit.getText().toString().trim();
        // A blank or all-space entry changes nothing.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // Removing before inserting moves a repeated keyword to the front instead of storing it
        // twice; [b, a] with a searched becomes [a, b].
        records.remove(word);
        records.add(0, word);
        history.saveRecords(records);
        ((SearchRecordAdapter) recordList.getAdapter()).notifyDataSetChanged();
        keyword = word;
        loadGoods(true);
    }

    /** the next page, or the first one again (the list emptied, a page still coming left unshown) */
    private void loadGoods(boolean first) {
        if (first) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old
            // request's page never reaches goods or page.
            if (goodsTask != null) {
                goodsTask.cancel(true);
            }
            goods.clear();
            adapter.notifyDataSetChanged();
            page = 0;
        }
        goodsTask = new GoodsTask();
        // For example, with page 2 shown this asks for page 3; after a restart page is 0, so page
        // 1 is asked for.
        goodsTask.execute(page + 1);
    }

    private void choose(Category category) {
        // Set before loadGoods so that the new GoodsTask takes this category.
        categoryId = category.id;
        for (int i = 0; i < categoryLayout.getChildCount(); i++) {
            TextView item = (TextView) categoryLayout.getChildAt(i);
            // Highlighted by identity: each label's tag holds the same Category object it was
            // built from.
            item.setTextColor(category == item.getTag() ? 0xFF1E88E5 : 0xFF333333);
        }
        // With a search in the box, the box is emptied here instead of loading goods.
        if (searchBar.searchEdit.getText().length() == 0) {
            loadGoods(true);
        } else {
            searchBar.searchEdit.setText("");
        }
    }

    class CategoryTask extends AsyncTask<Void, Integer, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            return api.getCategoryList(appId, "0").getData();
        }

        @Override
        protected void onPostExecute(Object data) {
            // A result that is not a list, null included, leaves the row empty and loads no goods.
            if (!(data instanceof ArrayList)) {
                return;
            }
            for (Object o : (ArrayList<?>) data) {
                final Category category = (Category) o;
                TextView item = new TextView(MallActivity.this);
                item.setText(category.name);
                // The tag is what choose compares to find the label to highlight.
                item.setTag(category);
                item.setPadding(24, 16, 24, 16);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose(category);
                    }
                });
                categoryLayout.addView(item);
            }
            // The first category is chosen, which starts its goods.
            choose((Category) ((ArrayList<?>) data).get(0));
        }
    }

    class GoodsTask extends AsyncTask<Integer, Integer, Object> {

        /**
         * Field initializers run when the task is made on the UI thread, so a later change to
         * keyword or categoryId does not alter this request.
         */
        final String word = keyword;
        final String category = categoryId;
        int number;

        @Override
        protected Object doInBackground(Integer... params) {
            // Kept for onPostExecute, which makes it the current page.
            number = params[0];
            // A search ignores the category and takes only the keyword and appId.
            return (word.isEmpty() ? api.getGoodsList(number, PAGE_SIZE, category, appId)
                    : api.searchGoods(number, PAGE_SIZE, word, appId)).getData();
        }

        @Override
        protected void onPostExecute(Object data) {
            // Cleared first so that the scroll listener may ask for the next page.
            goodsTask = null;
            page = number;
            // A result that is not a list counts as an empty page, which also ends paging.
            ArrayList<?> list = data instanceof ArrayList ? (ArrayList<?>) data : new ArrayList<Object>();
            for (Object o : list) {
                goods.add((Goods) o);
            }
            // A page of 10 leaves more true; a page of 7 sets it false and scrolling asks for
            // nothing further.
            more = list.size() == PAGE_SIZE;
            adapter.notifyDataSetChanged();
        }
    }
}
