package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The mall service of the backend stand-in (/mall/cgi-bin/, plain JSON posts as MallApi sends them): categories
 * under a parent (categorylist), goods of a category (goodslistc) and goods whose name holds a word (goodslistgm),
 * each list by app id, pages counted from 1; a goods page (/mall/goods/gid?id&app_id, as MallApi.goodsIdUrl opens
 * it). It starts with the demo mall app's (MALL, the "me" list's 商城) categories and goods.
 */
public class MallService {

    private final List<JSONObject> categories = new ArrayList<JSONObject>();
    private final List<JSONObject> goods = new ArrayList<JSONObject>();

    public static final String MALL = "yx_native_mall";

    MallService(BackendServer server) throws Exception {
        server.handle("/mall/cgi-bin/", this::serve);
        server.handle("/mall/goods/gid", this::page);
        addCategory(MALL, "0", "c1", "饮品");
        addCategory(MALL, "0", "c2", "零食");
        for (int i = 1; i <= 12; i++) {
            addGoods(MALL, "c1", "g" + i, "咖啡" + i, (10 + i) + ".00", "");
        }
        addGoods(MALL, "c2", "g13", "薯片", "6.00", "");
        addGoods(MALL, "c2", "g14", "饼干", "8.00", "");
    }

    public synchronized void addCategory(String appId, String pid, String id, String name) throws Exception {
        categories.add(new JSONObject().put("app_id", appId).put("pid", pid).put("id", id).put("name", name));
    }

    public synchronized void addGoods(String appId, String categoryId, String id, String name, String price,
                                      String imageUrl) throws Exception {
        goods.add(new JSONObject().put("app_id", appId).put("category_id", categoryId).put("id", id)
                .put("name", name).put("price", price).put("image_url", imageUrl));
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            JSONObject req = new JSONObject(new String(BackendServer.read(ex.getRequestBody()), StandardCharsets.UTF_8));
            String path = ex.getRequestURI().getPath();
            String appId = req.optString("app_id");
            if (path.endsWith("/categorylist")) {
                reply = BackendServer.status("0", "").put("categorylist",
                        select(categories, appId, "pid", req.optString("pid"), 1, Integer.MAX_VALUE));
            } else if (path.endsWith("/goodslistc")) {
                reply = BackendServer.status("0", "").put("goodslist", select(goods, appId, "category_id",
                        req.optString("category_id"), req.optInt("start_page"), req.optInt("count")));
            } else if (path.endsWith("/goodslistgm")) {
                reply = BackendServer.status("0", "").put("goodslist", select(goods, appId, "name",
                        req.optString("goods_name"), req.optInt("start_page"), req.optInt("count")));
            } else {
                reply = BackendServer.status("1", "no such mall call: " + path);
            }
        } catch (Exception e) {
            reply = BackendServer.status("1", String.valueOf(e));
        }
        BackendServer.answer(ex, reply.toString());
    }

    private synchronized void page(HttpExchange ex) throws IOException {
        Map<String, String> q = BackendServer.query(ex);
        String body = "商品不存在";
        for (JSONObject g : goods) {
            if (g.optString("app_id").equals(q.get("app_id")) && g.optString("id").equals(q.get("id"))) {
                body = "<h1>" + g.optString("name") + "</h1><p>" + g.optString("price") + "</p>";
            }
        }
        BackendServer.answer(ex, "text/html", "<html><body>" + body + "</body></html>");
    }

    /** the page of items of appId whose key holds value ("name" by words, the rest whole) */
    private static JSONArray select(List<JSONObject> items, String appId, String key, String value, int page,
                                    int count) throws Exception {
        JSONArray out = new JSONArray();
        int skip = (Math.max(page, 1) - 1) * count;
        for (JSONObject item : items) {
            String v = item.getString(key);
            if (item.getString("app_id").equals(appId) && ("name".equals(key) ? v.contains(value) : v.equals(value))
                    && skip-- <= 0 && out.length() < count) {
                JSONObject shown = new JSONObject(item.toString());
                shown.remove("app_id");
                shown.remove("category_id");
                shown.remove("pid");
                out.put(shown);
            }
        }
        return out;
    }
}
