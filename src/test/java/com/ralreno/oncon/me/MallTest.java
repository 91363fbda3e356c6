/*
 * Opens the mall from the "me" tab's list and checks it against the demo catalogue served by
 * BackendServer. It checks rows of two tiles with computed widths, a second page loaded when the
 * list scrolls, and the goods page URL. It also covers switching category, keyword search with a
 * search history that a new MallActivity reads back, and a second account whose goods URL carries
 * its own mobile number. Results arrive asynchronously, so each step waits with Me.await.
 */
package com.ralreno.oncon.me;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.mall.MallActivity;
import com.ralreno.oncon.widget.SearchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** The mall, opened from the "me" list's 商城 (a native app entry) against the backend stand-in's demo mall. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /** the name on the tile at column of the goods list's row */
    private static String tile(ListView goods, int row, int column) {
        // The row is built fresh from the adapter with no view to reuse, so rows that are not laid
        // out on screen can be read too.
        ViewGroup tiles = (ViewGroup) goods.getAdapter().getView(row, null, goods).findViewById(R.id.goodsLL);
        return ((TextView) tiles.getChildAt(column).findViewById(R.id.goods_name)).getText().toString();
    }

    @Test
    public void categoryGoodsShowTwoARowPageSearchAndTheKeywordIsKept() throws Exception {
        Me.login("13900000701", "小周");
        MeTabTest me = new MeTabTest();
        final ListView apps = (ListView) me.openTab().findViewById(R.id.more_listview);
        Me.await(() -> MeTabTest.rows(apps).contains("商城"));
        MeTabTest.tap(apps, "商城");
        Intent open = Me.started(me.main, MallActivity.class);
        final MallActivity mall = Robolectric.buildActivity(MallActivity.class, open).setup().get();
        final ListView goods = (ListView) mall.findViewById(R.id.mall_goods);

        // 饮品's twelve, ten a page, two a row, each tile half the list's width less the margin
        Me.await(() -> goods.getAdapter().getCount() >= 5 && goods.getChildCount() > 0);
        // The first laid-out row, used for width checks and for the click below.
        LinearLayout row = (LinearLayout) goods.getChildAt(0).findViewById(R.id.goodsLL);
        assertEquals(2, row.getChildCount());
        int margin = mall.getResources().getDimensionPixelSize(R.dimen.mall_product_margin_left);
        // The widths use integer division: for a 480-pixel list and a 10-pixel margin, the first
        // tile is (480 - 10) / 2 = 235 and the second is 245, wider by exactly the margin.
        assertEquals((goods.getWidth() - margin) / 2, row.getChildAt(0).getWidth());
        assertEquals(row.getChildAt(0).getWidth() + margin, row.getChildAt(1).getWidth());
        assertEquals("咖啡2", ((TextView) row.getChildAt(1).findViewById(R.id.goods_name)).getText().toString());
        // Moving to the last row of the first page (five rows of ten goods) makes the list fetch
        // page two, after which twelve goods fill six rows.
        goods.setSelection(4);
        Me.await(() -> goods.getAdapter().getCount() == 6);
        assertEquals("咖啡12", tile(goods, 5, 1));

        // Clicking a tile starts WebViewActivity with a goods URL built from the logged-in mobile,
        // the goods id and the mall's app id.
        row.getChildAt(0).performClick();
        String page = Me.started(mall, WebViewActivity.class).getStringExtra("url");
        assertEquals(BackendServer.get().url() + "/mall/goods/gid?mobile=13900000701&id=g1&app_id=yx_native_mall", page);

        ((ViewGroup) mall.findViewById(R.id.mall_categories)).getChildAt(1).performClick();
        Me.await(() -> goods.getAdapter().getCount() == 1);
        assertEquals("饼干", tile(goods, 0, 1));

        ListView records = (ListView) mall.findViewById(R.id.mall_records);
        TextView box = ((SearchBar) mall.findViewById(R.id.search)).searchEdit;
        // Before any search the history list stays hidden.
        assertEquals(View.GONE, records.getVisibility());
        box.setText("咖啡1");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword matches four names (…1, …10, …11, …12), which fill two rows ending with the
        // twelfth item.
        Me.await(() -> goods.getAdapter().getCount() == 2 && tile(goods, 1, 1).equals("咖啡12"));
        // Clearing the box shows the history with the searched keyword first, and the list returns
        // to the current category's single row.
        box.setText("");
        assertEquals(View.VISIBLE, records.getVisibility());
        assertEquals("咖啡1", records.getAdapter().getItem(0));
        Me.await(() -> goods.getAdapter().getCount() == 1 && tile(goods, 0, 0).equals("薯片"));

        // A new MallActivity built from the same intent reads the saved history back, and clicking
        // an entry puts it in the search box.
        MallActivity again = Robolectric.buildActivity(MallActivity.class, open).setup().get();
        ListView kept = (ListView) again.findViewById(R.id.mall_records);
        assertEquals(1, kept.getAdapter().getCount());
        kept.performItemClick(kept.getAdapter().getView(0, null, kept), 0, 0);
        assertEquals("咖啡1", ((SearchBar) again.findViewById(R.id.search)).searchEdit.getText().toString());

        // another account's goods pages carry its own number
        Me.login("13900000702", "小吴");
        // Same intent, but built after the login switched accounts.
        MallActivity other = Robolectric.buildActivity(MallActivity.class, open).setup().get();
        final ListView otherGoods = (ListView) other.findViewById(R.id.mall_goods);
        Me.await(() -> otherGoods.getChildCount() > 0);
        ((ViewGroup) otherGoods.getChildAt(0).findViewById(R.id.goodsLL)).getChildAt(0).performClick();
        assertEquals(BackendServer.get().url() + "/mall/goods/gid?mobile=13900000702&id=g1&app_id=yx_native_mall",
                Me.started(other, WebViewActivity.class).getStringExtra("url"));
    }
}
