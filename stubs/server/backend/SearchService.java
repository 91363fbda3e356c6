package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The global search of the backend stand-in ("global_search"): a keyword (case ignored) in what the stand-in holds for
 * the calling account (its mobile): type 1 the friend circle's posts, 2/3 the notices it received/sent, 4/5 the comms
 * (messages between accounts) it received/sent, newest first, a page at a time (after lastId when it is one of them,
 * else by page number); type 0 the first page of each type as groups. A hit opens as the HTML page this stand-in
 * serves under /search/page/CONTENTID, or as the Weex page a notice or comm was published with.
 */
public class SearchService {

    static class Item {
        String id;
        String kind;
        String from;
        Set<String> to = new HashSet<String>();
        String title;
        String content;
        String weexUrl;
        long time;
    }

    private final BackendServer server;
    private final CircleService circle;
    private final AccountService accounts;
    private final List<Item> items = new ArrayList<Item>();
    private long nextId = 1;

    SearchService(BackendServer server, CircleService circle, AccountService accounts) {
        this.server = server;
        this.circle = circle;
        this.accounts = accounts;
        server.register("global_search", this::search);
        server.handle("/search/page/", this::page);
    }

    /** a notice ("notice") or comm ("comm") from one account to others, a Weex page when weexUrl is given; its id */
    public synchronized String publish(String kind, String from, String title, String content, String weexUrl,
                                       String... to) {
        Item item = new Item();
        item.id = "i" + nextId++;
        item.kind = kind;
        item.from = from;
        item.to.addAll(Arrays.asList(to));
        item.title = title;
        item.content = content;
        item.weexUrl = weexUrl;
        item.time = System.currentTimeMillis();
        items.add(item);
        return item.id;
    }

    private JSONObject search(JSONObject req) throws Exception {
        String mobile = req.optString("mobile");
        String keyword = req.optString("keyword");
        int size = Math.max(1, req.optInt("pageSize", 10));
        if ("0".equals(req.optString("type"))) {
            JSONArray groups = new JSONArray();
            for (String type : new String[]{"1", "2", "3", "4", "5"}) {
                groups.put(new JSONObject().put("type", type).put("list", page(hits(type, mobile, keyword), "", 1, size)));
            }
            return BackendServer.status("0", "").put("groups", groups);
        }
        List<JSONObject> hits = hits(req.optString("type"), mobile, keyword);
        return BackendServer.status("0", "").put("list", page(hits, req.optString("lastId"), req.optInt("page", 1), size));
    }

    private static JSONArray page(List<JSONObject> hits, String lastId, int page, int size) {
        int from = (Math.max(1, page) - 1) * size;
        for (int i = 0; i < hits.size(); i++) {
            if (hits.get(i).optString("contentId").equals(lastId)) {
                from = i + 1;
            }
        }
        return new JSONArray(hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size())));
    }

    /** the hits of a type for mobile, newest (the later added of one time) first */
    private List<JSONObject> hits(String type, String mobile, String keyword) throws Exception {
        List<JSONObject> hits = new ArrayList<JSONObject>();
        if ("1".equals(type)) {
            for (String[] post : circle.find(keyword)) {
                hits.add(hit("p" + post[0], post[1], Long.parseLong(post[2]), post[3], post[3], ""));
            }
        } else {
            String kind = "2".equals(type) || "3".equals(type) ? "notice" : "comm";
            boolean sent = "3".equals(type) || "5".equals(type);
            synchronized (this) {
                for (Item item : items) {
                    if (item.kind.equals(kind) && (sent ? item.from.equals(mobile) : item.to.contains(mobile))
                            && (holds(item.title, keyword) || holds(item.content, keyword))) {
                        hits.add(hit(item.id, item.from, item.time, item.title, item.content, item.weexUrl));
                    }
                }
            }
        }
        Collections.reverse(hits);
        hits.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return hits;
    }

    private static boolean holds(String text, String keyword) {
        return text.toLowerCase().contains(keyword.toLowerCase());
    }

    private JSONObject hit(String id, String author, long time, String title, String content, String weexUrl)
            throws Exception {
        String name = accounts.find(author).get(author);
        return new JSONObject().put("contentId", id).put("title", html(title)).put("viewContent", html(content))
                .put("userId", author).put("userName", name == null || name.isEmpty() ? author : name)
                .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time))).put("time", time)
                .put("openType", weexUrl.isEmpty() ? "1" : "2")
                .put("htmlUrl", server.url() + "/search/page/" + id).put("weexUrl", weexUrl);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** the page of a post, notice or comm: its title and text */
    private void page(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/search/page/".length());
        String title = null;
        String content = null;
        for (String[] post : circle.find("")) {
            if (("p" + post[0]).equals(id)) {
                title = "";
                content = post[3];
            }
        }
        synchronized (this) {
            for (Item item : items) {
                if (item.id.equals(id)) {
                    title = item.title;
                    content = item.content;
                }
            }
        }
        byte[] body = (title == null ? "" : "<html><head><meta charset=\"utf-8\"><title>" + html(title)
                + "</title></head><body><h3>" + html(title) + "</h3><p>" + html(content) + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(title == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
