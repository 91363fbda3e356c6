package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The "me" part of the backend stand-in (a replacement, not the real service): each user's (mobile's) sections of
 * "me" tab apps (the same built-in, web and native ones for every user until set) and the sub-apps' details; nicknames (the
 * account service's users'); the user's details (sex, area) and head picture (a file server id); face verification
 * records; web logins waiting for a QR-code confirmation (a web page makes one with newQrcode); public accounts.
 */
public class ProfileService {

    /** the area codes the details take, with their names */
    static final Map<String, String> AREAS = new LinkedHashMap<String, String>();

    static {
        String[] areas = {"110000", "北京", "310000", "上海", "440000", "广东", "330000", "浙江", "320000", "江苏",
                "510000", "四川"};
        for (int i = 0; i < areas.length; i += 2) {
            AREAS.put(areas[i], areas[i + 1]);
        }
    }

    private final AccountService accounts;
    private JSONArray defaultList;
    private final Map<String, JSONArray> appLists = new HashMap<String, JSONArray>();
    private final Map<String, JSONObject> subApps = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> details = new HashMap<String, JSONObject>();
    private final Map<String, String> faces = new HashMap<String, String>();
    private final Map<String, String> qrcodes = new HashMap<String, String>();
    private final Map<String, String> publicAccounts = new HashMap<String, String>();

    ProfileService(BackendServer server, AccountService accounts) throws Exception {
        this.accounts = accounts;
        server.register("me_app_list", r -> ok().put("groups", appList(r.optString("mobile"))));
        server.register("me_sub_apps", this::subApps);
        server.register("m1_get_nickname", this::nickname);
        server.register("m1_set_nickname", this::setNickname);
        server.register("m1_get_user_detail", this::detail);
        server.register("m1_update_user_detail", this::updateDetail);
        server.register("m1_set_head_image", this::setHead);
        server.register("face_info_query", r -> ok().put("image", face(r.optString("mobile"))));
        server.register("face_register", this::registerFace);
        server.register("qrcode_login_confirm", this::confirmQrcode);
        server.register("public_account_info", this::publicAccount);
        String web = server.url() + "/appweb/";
        addSubApp(app("sub_news", "新闻", "web", web + "news.html"));
        addSubApp(app("sub_notice", "通知", "web", web + "notice.html"));
        defaultList = new JSONArray()
                .put(new JSONObject().put("apps", new JSONArray()
                        .put(app("me_favorites", "我的收藏", "onconme", "oncon/me/myfavorites"))
                        .put(app("me_packet", "我的红包", "onconme", "oncon/me/luckypacket"))
                        .put(app("me_tell", "告诉好友", "onconme", "oncon/me/tellfriends"))))
                .put(new JSONObject().put("apps", new JSONArray()
                        .put(app("me_portal", "企业门户", "web", web + "portal.html").put("sub_apps", new JSONArray()
                                .put(new JSONObject().put("app_id", "sub_news"))
                                .put(new JSONObject().put("app_id", "sub_notice"))))
                        .put(app(MallService.MALL, "商城", "native", "com.ralreno.oncon.app.mall.MallActivity")
                                .put("packagename", "com.ralreno.oncon"))))
                .put(new JSONObject().put("apps", new JSONArray()
                        .put(app("me_advice", "意见反馈", "onconme", "oncon/me/advice"))
                        .put(app("me_settings", "设置", "onconme", "oncon/me/settings"))));
    }

    private static JSONObject ok() {
        return BackendServer.status("0", "");
    }

    /** an app entry as the lists carry it */
    public static JSONObject app(String id, String name, String type, String loadUrl) throws Exception {
        return new JSONObject().put("app_id", id).put("app_name", name).put("app_type", type).put("load_url", loadUrl);
    }

    /** mobile's sections: each {"apps": [app, ...]}, an app may list its sub-apps' ids under "sub_apps" */
    public synchronized JSONArray appList(String mobile) {
        return appLists.containsKey(mobile) ? appLists.get(mobile) : defaultList;
    }

    public synchronized void setAppList(String mobile, JSONArray groups) {
        appLists.put(mobile, groups);
    }

    /** a sub-app whose details me_sub_apps gives */
    public synchronized void addSubApp(JSONObject app) {
        subApps.put(app.optString("app_id"), app);
    }

    private synchronized JSONObject subApps(JSONObject req) throws Exception {
        JSONArray ids = req.optJSONArray("app_ids");
        JSONArray apps = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (subApps.containsKey(ids.optString(i))) {
                apps.put(subApps.get(ids.optString(i)));
            }
        }
        return ok().put("apps", apps);
    }

    private JSONObject nickname(JSONObject req) throws Exception {
        String nickname = accounts.nickname(req.optString("mobile"));
        return nickname == null ? BackendServer.status("1", "用户不存在") : ok().put("nickname", nickname);
    }

    private JSONObject setNickname(JSONObject req) {
        String nickname = req.optString("nickname").trim();
        if (nickname.isEmpty()) {
            return BackendServer.status("1", "昵称不能为空");
        }
        return accounts.setNickname(req.optString("mobile"), nickname) ? ok()
                : BackendServer.status("1", "用户不存在");
    }

    /** mobile's details: sex, district, district_zh_cn, head_image */
    public synchronized JSONObject detail(String mobile) throws Exception {
        JSONObject d = details.get(mobile);
        if (d == null) {
            d = new JSONObject().put("sex", "").put("district", "").put("district_zh_cn", "").put("head_image", "");
            details.put(mobile, d);
        }
        return d;
    }

    private synchronized JSONObject detail(JSONObject req) throws Exception {
        JSONObject d = detail(req.optString("mobile"));
        return ok().put("sex", d.optString("sex")).put("district", d.optString("district"))
                .put("district_zh_cn", d.optString("district_zh_cn")).put("head_image", d.optString("head_image"));
    }

    private synchronized JSONObject updateDetail(JSONObject req) throws Exception {
        String sex = req.optString("sex");
        String district = req.optString("district");
        if (!sex.isEmpty() && !sex.equals("1") && !sex.equals("2")) {
            return BackendServer.status("1", "性别无效");
        }
        if (!district.isEmpty() && !AREAS.containsKey(district)) {
            return BackendServer.status("1", "地区无效");
        }
        JSONObject d = detail(req.optString("mobile"));
        if (!sex.isEmpty()) {
            d.put("sex", sex);
        }
        if (!district.isEmpty()) {
            d.put("district", district).put("district_zh_cn", AREAS.get(district));
        }
        return ok();
    }

    private synchronized JSONObject setHead(JSONObject req) throws Exception {
        if (req.optString("fileid").isEmpty()) {
            return BackendServer.status("1", "头像文件无效");
        }
        detail(req.optString("mobile")).put("head_image", req.optString("fileid"));
        return ok();
    }

    /** mobile's registered face picture, "" while unverified */
    public synchronized String face(String mobile) {
        return faces.containsKey(mobile) ? faces.get(mobile) : "";
    }

    /** what the face registration stores for mobile */
    public synchronized void setFace(String mobile, String image) {
        faces.put(mobile, image);
    }

    private JSONObject registerFace(JSONObject req) {
        if (req.optString("image").isEmpty()) {
            return BackendServer.status("1", "人脸图片无效");
        }
        setFace(req.optString("mobile"), req.optString("image"));
        return ok();
    }

    /** a web login waiting for its QR code to be confirmed; the code's id */
    public synchronized String newQrcode() {
        String id = UUID.randomUUID().toString();
        qrcodes.put(id, "waiting");
        return id;
    }

    /** "waiting", "confirmed:MOBILE" or "cancelled"; null for an unknown code */
    public synchronized String qrcodeState(String id) {
        return qrcodes.get(id);
    }

    private synchronized JSONObject confirmQrcode(JSONObject req) {
        String id = req.optString("qrcode_id");
        if (!"waiting".equals(qrcodes.get(id))) {
            return BackendServer.status("1", "二维码已失效");
        }
        if ("1".equals(req.optString("action"))) {
            qrcodes.put(id, "confirmed:" + req.optString("mobile"));
        } else if ("2".equals(req.optString("action"))) {
            qrcodes.put(id, "cancelled");
        } else {
            return BackendServer.status("1", "操作无效");
        }
        return ok();
    }

    public synchronized void addPublicAccount(String onconId, String name) {
        publicAccounts.put(onconId, name);
    }

    private synchronized JSONObject publicAccount(JSONObject req) throws Exception {
        String name = publicAccounts.get(req.optString("onconid"));
        return name == null ? BackendServer.status("1", "公众号不存在") : ok().put("name", name);
    }
}
