package com.ralreno.oncon;

import android.widget.TextView;

import com.ralreno.oncon.app.mall.widget.ProductView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import backend.BackendServer;
import backend.MallService;
import unnamed.Category;
import unnamed.Goods;
import unnamed.MallApi;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @Test
    public void categoriesGoodsPagesAndSearchShownAsTiles() throws Exception {
        MallService mall = BackendServer.get().mall;
        MallApi.baseUrl = BackendServer.get().url() + "/mall/cgi-bin/";
        mall.addCategory("shop1", "0", "c1", "饮品");
        mall.addCategory("shop2", "0", "c9", "别家");
        for (int i = 1; i <= 3; i++) {
            mall.addGoods("shop1", "c1", "g" + i, "咖啡" + i, i + "0.00", "");
        }
        mall.addGoods("shop1", "c2", "g4", "绿茶", "8.00", "");
        MallApi api = new MallApi(RuntimeEnvironment.getApplication());

        ArrayList<Category> categories = (ArrayList<Category>) api.getCategoryList("shop1", "0").getData();
        assertEquals(1, categories.size());
        assertEquals("饮品", categories.get(0).name);
        ArrayList<Goods> page2 = (ArrayList<Goods>) api.getGoodsList(2, 2, "c1", "shop1").getData();
        assertEquals(1, page2.size());
        assertEquals("g3", page2.get(0).id);
        ArrayList<Goods> found = (ArrayList<Goods>) api.searchGoods(1, 10, "茶", "shop1").getData();
        assertEquals("绿茶", found.get(0).name);

        ProductView tile = new ProductView(RuntimeEnvironment.getApplication());
        tile.bind(found.get(0), 300, false);
        assertEquals("绿茶", ((TextView) tile.findViewById(R.id.goods_name)).getText().toString());
        assertEquals("8.00", ((TextView) tile.findViewById(R.id.goods_price)).getText().toString());
        assertEquals(300, tile.findViewById(R.id.goods_pic).getLayoutParams().height);
    }
}
