package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The friend-circle service of the backend stand-in: feeds (posts and shares) with their photos, comments and
 * likes, follows, covers. Form posts and plain JSON posts under /circle/ answer {"response":{"result", "object"}};
 * so do the gateway names, except comments and likes, which answer a top-level status. Every request carries the
 * sign the app's RequestSigner makes with SIGN_SECRET. A feed carries its poster's nickname (the account service's).
 * A relation is "0" none, "1" following, "2" followed by,
 * "3" both.
 */
public class CircleService {

    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    static class Feed {
        String id;
        String mobile;
        long createTime;
        JSONObject fields = new JSONObject();
        List<String> photos = new ArrayList<String>();
        List<JSONObject> comments = new ArrayList<JSONObject>();
        Map<String, JSONObject> likes = new LinkedHashMap<String, JSONObject>();
    }

    private final List<Feed> feeds = new ArrayList<Feed>();
    private final Map<String, Set<String>> following = new HashMap<String, Set<String>>();
    private final Map<String, JSONObject> covers = new HashMap<String, JSONObject>();
    private final Map<String, BackendServer.Api> forms = new HashMap<String, BackendServer.Api>();
    private final AccountService accounts;
    private long nextId = 1;

    CircleService(BackendServer server, AccountService accounts) {
        this.accounts = accounts;
        forms.put("/feed/list4followerByPhone.json", this::list);
        forms.put("/feed/share2Friends2.json", this::share);
        forms.put("/comment/add22.json", this::addComment);
        forms.put("/comment/delete2.json", this::deleteComment);
        forms.put("/like/feedLike.json", this::like);
        forms.put("/like/cancelFeedLike.json", this::cancelLike);
        forms.put("/feed/follow.json", this::follow);
        forms.put("/feed/cancelFollow.json", this::unfollow);
        forms.put("/feed/getRelation.json", this::relation);
        server.handle("/circle/", this::serve);
        status(server, "add_user_comment", this::addComment);
        status(server, "del_user_comment", this::deleteComment);
        status(server, "like_user_blog", this::like);
        status(server, "cancel_user_like", this::cancelLike);
        server.register("circle_upsert_cover", req -> response(upsertCover(signed(req))));
        server.register("circle_find_cover", req -> response(findCover(signed(req))));
        server.register("circle_get_follow_count", req -> response(followCount(signed(req))));
        server.register("circle_space_pic", req -> response(spacePictures(signed(req))));
    }

    /** a feed that exists from the start: mobile's post at createTime with photos; its id */
    public synchronized String addFeed(String mobile, String detail, long createTime, String... photos) {
        Feed f = new Feed();
        f.id = String.valueOf(nextId++);
        f.mobile = mobile;
        f.createTime = createTime;
        put(f.fields, "detail", detail);
        put(f.fields, "postType", "post");
        for (String p : photos) {
            f.photos.add(p);
        }
        feeds.add(f);
        return f.id;
    }

    /** {id, author's mobile, createTime, text} of the feeds whose text holds text (case ignored) */
    public synchronized List<String[]> find(String text) {
        List<String[]> found = new ArrayList<String[]>();
        for (Feed f : feeds) {
            String detail = f.fields.optString("detail");
            if (detail.toLowerCase().contains(text.toLowerCase())) {
                found.add(new String[]{f.id, f.mobile, String.valueOf(f.createTime), detail});
            }
        }
        return found;
    }

    /** a gateway name that answers the result as a top-level status (and the object, when there is one) */
    private void status(BackendServer server, String name, BackendServer.Api op) {
        server.register(name, req -> {
            JSONObject r = op.call(signed(req));
            return BackendServer.status(r.getString("result"), "").putOpt("object", r.opt("object"));
        });
    }

    private void serve(HttpExchange ex) throws IOException {
        String body = new String(BackendServer.read(ex.getRequestBody()), StandardCharsets.UTF_8);
        BackendServer.Api op = forms.get(ex.getRequestURI().getPath().substring("/circle".length()));
        JSONObject reply;
        try {
            JSONObject req = body.startsWith("{") ? new JSONObject(body) : new JSONObject(BackendServer.form(body));
            reply = op == null ? result("1", "no such address") : op.call(signed(req));
        } catch (Exception e) {
            reply = result("1", String.valueOf(e));
        }
        BackendServer.answer(ex, response(reply).toString());
    }

    private static JSONObject signed(JSONObject req) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!"sign".equals(k)) {
                params.put(k, req.optString(k));
            }
        }
        if (!BackendServer.sign(params, "", SIGN_SECRET).equals(req.optString("sign"))) {
            throw new IllegalArgumentException("签名错误");
        }
        return req;
    }

    private static JSONObject result(String result, Object object) {
        JSONObject r = new JSONObject();
        put(r, "result", result);
        put(r, "object", object);
        return r;
    }

    private static JSONObject response(JSONObject result) {
        return put(new JSONObject(), "response", result);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.putOpt(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Feed feed(String id) {
        for (Feed f : feeds) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    private Set<String> follows(String phone) {
        Set<String> s = following.get(phone);
        if (s == null) {
            s = new HashSet<String>();
            following.put(phone, s);
        }
        return s;
    }

    /** my feeds (type "my") or those of whom phone follows, newest first, a page at a time, none after readTime */
    private synchronized JSONObject list(JSONObject req) {
        String phone = req.optString("phone");
        boolean my = "my".equals(req.optString("type"));
        long readTime = req.optLong("readTime", 0);
        int size = Math.max(1, req.optInt("pageSize", 10));
        int from = (Math.max(1, req.optInt("pageNo", 1)) - 1) * size;
        List<Feed> shown = new ArrayList<Feed>();
        for (Feed f : feeds) {
            if ((my ? phone.equals(f.mobile) : follows(phone).contains(f.mobile))
                    && (readTime <= 0 || f.createTime <= readTime)) {
                shown.add(f);
            }
        }
        shown.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(from + size, shown.size()); i++) {
            page.put(json(shown.get(i)));
        }
        return result("0", put(new JSONObject(), "result", page));
    }

    private JSONObject json(Feed f) {
        JSONObject j = new JSONObject();
        for (Iterator<String> keys = f.fields.keys(); keys.hasNext(); ) {
            String k = keys.next();
            put(j, k, f.fields.opt(k));
        }
        put(j, "id", f.id);
        put(j, "resId", f.id);
        put(j, "resType", "blog");
        put(j, "userId", f.mobile);
        put(j, "mobile", f.mobile);
        put(j, "nickName", accounts.nickname(f.mobile));
        put(j, "source", "android");
        put(j, "createTime", f.createTime);
        put(j, "likeNum", f.likes.size());
        put(j, "commentNum", f.comments.size());
        JSONArray photos = new JSONArray();
        for (String p : f.photos) {
            photos.put(put(put(put(new JSONObject(), "small", p), "mid", p), "src", p));
        }
        put(j, "photoList", photos);
        put(j, "commentList", new JSONArray(f.comments));
        put(j, "feedLikeUserList", new JSONArray(f.likes.values()));
        return j;
    }

    private synchronized JSONObject share(JSONObject req) {
        Feed f = new Feed();
        f.id = String.valueOf(nextId++);
        f.mobile = req.optString("phone");
        f.createTime = System.currentTimeMillis();
        for (String k : new String[]{"icon", "shareContent", "shareType", "link", "location"}) {
            put(f.fields, k, req.optString(k));
        }
        put(f.fields, "detail", req.optString("myContent"));
        put(f.fields, "postType", "share");
        feeds.add(f);
        return result("0", f.id);
    }

    private synchronized JSONObject addComment(JSONObject req) {
        Feed f = feed(req.optString("feedId"));
        if (f == null) {
            return result("1", null);
        }
        String phone = req.optString("phone");
        String pid = req.optString("pid");
        JSONObject c = new JSONObject();
        put(c, "id", String.valueOf(nextId++));
        put(c, "content", req.optString("comment"));
        put(c, "source", req.optString("source"));
        put(c, "userId", phone);
        put(c, "mobile", phone);
        put(c, "createTime", System.currentTimeMillis());
        put(c, "resId", req.optString("rid"));
        put(c, "resType", req.optString("rtype"));
        put(c, "resUserId", f.mobile);
        put(c, "topicId", f.id);
        put(c, "feedId", f.id);
        put(c, "module", req.optString("feedType"));
        put(c, "parentId", pid);
        for (JSONObject parent : f.comments) {
            if (parent.optString("id").equals(pid)) {
                put(c, "toUserId", parent.optString("userId"));
                put(c, "toMobile", parent.optString("mobile"));
            }
        }
        f.comments.add(c);
        return result("0", c);
    }

    /** the comment's author or the feed's owner may delete it */
    private synchronized JSONObject deleteComment(JSONObject req) {
        String phone = req.optString("phone");
        for (Feed f : feeds) {
            for (JSONObject c : f.comments) {
                if (c.optString("id").equals(req.optString("commentId"))
                        && (phone.equals(c.optString("mobile")) || phone.equals(f.mobile))) {
                    f.comments.remove(c);
                    return result("0", null);
                }
            }
        }
        return result("1", null);
    }

    private synchronized JSONObject like(JSONObject req) {
        Feed f = feed(req.optString("feedId"));
        String phone = req.optString("phone");
        if (f == null) {
            return result("1", null);
        }
        if (!f.likes.containsKey(phone)) {
            JSONObject u = new JSONObject();
            put(u, "id", String.valueOf(nextId++));
            put(u, "userId", phone);
            put(u, "phone", phone);
            put(u, "feedId", f.id);
            put(u, "createTime", System.currentTimeMillis());
            f.likes.put(phone, u);
        }
        return result("0", null);
    }

    private synchronized JSONObject cancelLike(JSONObject req) {
        Feed f = feed(req.optString("feedId"));
        if (f == null) {
            return result("1", null);
        }
        f.likes.remove(req.optString("phone"));
        return result("0", null);
    }

    private synchronized JSONObject follow(JSONObject req) {
        String from = req.optString("fromPhone");
        String to = req.optString("toPhone");
        if (from.isEmpty() || to.isEmpty() || from.equals(to)) {
            return result("1", null);
        }
        follows(from).add(to);
        return result("0", null);
    }

    private synchronized JSONObject unfollow(JSONObject req) {
        follows(req.optString("fromPhone")).remove(req.optString("toPhone"));
        return result("0", null);
    }

    private synchronized JSONObject relation(JSONObject req) {
        String phone = req.optString("phone");
        String to = req.optString("toPhone");
        int r = (follows(phone).contains(to) ? 1 : 0) + (follows(to).contains(phone) ? 2 : 0);
        return result("0", String.valueOf(r));
    }

    private synchronized JSONObject followCount(JSONObject req) {
        String phone = req.optString("phone");
        int followers = 0;
        for (Set<String> s : following.values()) {
            followers += s.contains(phone) ? 1 : 0;
        }
        JSONObject count = new JSONObject();
        put(count, "followingCount", follows(phone).size());
        put(count, "followerCount", followers);
        return result("0", count);
    }

    private synchronized JSONObject upsertCover(JSONObject req) {
        String phone = req.optString("phone");
        JSONObject cover = covers.get(phone);
        if (cover == null) {
            cover = put(put(new JSONObject(), "id", String.valueOf(nextId++)), "phone", phone);
            covers.put(phone, cover);
        }
        put(cover, "url", req.optString("url"));
        put(cover, "createTime", System.currentTimeMillis());
        return result("0", null);
    }

    private synchronized JSONObject findCover(JSONObject req) {
        return result("0", covers.get(req.optString("phone")));
    }

    /** the photos of phone's feeds, newest feed first */
    private synchronized JSONObject spacePictures(JSONObject req) {
        List<Feed> own = new ArrayList<Feed>();
        for (Feed f : feeds) {
            if (f.mobile.equals(req.optString("phone"))) {
                own.add(f);
            }
        }
        own.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        JSONArray photos = new JSONArray();
        for (Feed f : own) {
            for (String p : f.photos) {
                photos.put(p);
            }
        }
        return result("0", photos);
    }
}
