/*
 * Keeps every list, status, comment and download count in maps guarded by this object's lock, so
 * all of it is lost when the process ends. The constructor registers the gateway handlers and the
 * /appfiles/ and /appweb/ paths, then seeds the demo data. Public methods such as addApp and
 * setStatus can add or change data later. A Range header is honoured only in the open-ended
 * "bytes=N-" form; any other form gets the whole file with 200.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app centre of the backend stand-in: each user's (mobile's) companies, each company's apps, a user's status per
 * app ("0" not bought, "2" bought, "1" installed), app classes and the users allowed to see them, ads, comments and
 * grades, download counts and open requests. The app packages (web and Weex zips holding a top folder with
 * webprofile.json, APKs) are served under /appfiles/ (ranged), remote web apps' pages under /appweb/. Buying a paid
 * app answers unpaid: this stand-in takes no payment. It starts with the demo account's company and apps.
 */
public class AppCenterService {

    public static final String DEMO_MOBILE = "13800000000";
    public static final String DEMO_COMPANY = "10001";

    private final BackendServer server;
    private final Map<String, List<JSONObject>> companys = new HashMap<String, List<JSONObject>>();
    private final Map<String, LinkedHashMap<String, JSONObject>> apps = new HashMap<String, LinkedHashMap<String, JSONObject>>();
    private final Map<String, String> status = new HashMap<String, String>();
    private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
    private final Map<String, Integer> downloads = new HashMap<String, Integer>();
    private final List<JSONObject> classes = new ArrayList<JSONObject>();
    private final Set<String> classUsers = new HashSet<String>();
    private final Map<String, List<JSONObject>> ads = new HashMap<String, List<JSONObject>>();
    private final List<String> openRequests = new ArrayList<String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<JSONObject> chatFuncs = new ArrayList<JSONObject>();

    AppCenterService(BackendServer server) throws Exception {
        this.server = server;
        server.register("app_company_list", this::companyList);
        server.register("app_my_list", this::myList);
        server.register("app_store_list", this::storeList);
        server.register("app_class_list", r -> ok().put("classes", new JSONArray(classes)));
        server.register("app_class_permission", r -> ok().put("permissioned",
                String.valueOf(classUsers.contains(r.optString("mobile") + "|" + r.optString("enter_code")))));
        server.register("app_ad_list", r -> ok().put("ads", new JSONArray(list(ads, r.optString("enter_code")))));
        server.register("app_detail", r -> appReply(r, true));
        server.register("app_info", r -> appReply(r, false));
        server.register("app_open_request", this::openRequest);
        server.register("app_status_change", this::changeStatus);
        server.register("app_download_count", this::countDownload);
        server.register("app_comment_list", this::commentList);
        server.register("app_comment_add", this::addComment);
        server.register("app_grade_stats", this::gradeStats);
        server.register("chat_func_list", r -> ok().put("funcs", new JSONArray(chatFuncs)));
        server.handle("/appfiles/", this::file);
        server.handle("/appweb/", this::page);
        demo();
    }

    private static JSONObject ok() {
        return BackendServer.status("0", "");
    }

    private static synchronized List<JSONObject> list(Map<String, List<JSONObject>> map, String key) {
        List<JSONObject> list = map.get(key);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            map.put(key, list);
        }
        return list;
    }

    /** adds the company, with the user's employee id there, to the user's companies */
    public synchronized void addCompany(String mobile, String enterCode, String enterName, String empid) throws Exception {
        list(companys, mobile).add(new JSONObject().put("enter_code", enterCode).put("enter_name", enterName)
                .put("empid", empid));
    }

    /** adds (or replaces) the app in the company's store; its keys are those the app reads */
    public synchronized void addApp(String enterCode, JSONObject app) throws Exception {
        LinkedHashMap<String, JSONObject> store = apps.get(enterCode);
        if (store == null) {
            store = new LinkedHashMap<String, JSONObject>();
            apps.put(enterCode, store);
        }
        store.put(app.getString("app_id"), app.put("enter_code", enterCode));
    }

    /** adds the business function (bizcode, appid, app_name, load_url...) to the chats' "+" panels */
    public synchronized void addChatFunc(JSONObject func) {
        chatFuncs.add(func);
    }

    /** the user's status of the app: "0" not bought, "2" bought, "1" installed */
    public synchronized String status(String mobile, String appId) {
        String s = status.get(mobile + "|" + appId);
        return s == null ? "0" : s;
    }

    public synchronized void setStatus(String mobile, String appId, String installStatus) {
        status.put(mobile + "|" + appId, installStatus);
    }

    /** lets the user see the company's app classes */
    public synchronized void allowClasses(String mobile, String enterCode) {
        classUsers.add(mobile + "|" + enterCode);
    }

    public synchronized void addClass(String code, String name) throws Exception {
        classes.add(new JSONObject().put("class_code", code).put("class_name", name));
    }

    public synchronized void addAd(String enterCode, String id, String img, String url) throws Exception {
        list(ads, enterCode).add(new JSONObject().put("ad_id", id).put("ad_img", img).put("ad_url", url));
    }

    /** a comment with a grade (1-5) on the app, as the app writes one */
    public void comment(String appId, String mobile, String content, int grade) throws Exception {
        addComment(new JSONObject().put("app_id", appId).put("mobile", mobile).put("content", content)
                .put("grade", grade));
    }

    /** the app's comments, newest first */
    public synchronized List<JSONObject> comments(String appId) {
        return new ArrayList<JSONObject>(list(comments, appId));
    }

    public synchronized int downloads(String appId) {
        Integer n = downloads.get(appId);
        return n == null ? 0 : n;
    }

    /** "mobile|enter_code|app_id" of each open request */
    public synchronized List<String> openRequests() {
        return new ArrayList<String>(openRequests);
    }

    /** serves data under /appfiles/name; the address */
    public synchronized String putFile(String name, byte[] data) {
        files.put(name, data);
        return server.url() + "/appfiles/" + name;
    }

    /** a zip of a web or Weex app: folder base/ with webprofile.json {"version": version} and the pages */
    public static byte[] appZip(String base, String version, Map<String, String> pages) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(base + "/webprofile.json"));
            zip.write(("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> page : pages.entrySet()) {
                zip.putNextEntry(new ZipEntry(base + "/" + page.getKey()));
                zip.write(page.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> page(String name, String text) {
        Map<String, String> pages = new LinkedHashMap<String, String>();
        pages.put(name, text);
        return pages;
    }

    private static JSONObject app(String id, String name, String type, String version, String category,
                                  String categoryName) throws Exception {
        return new JSONObject().put("app_id", id).put("app_name", name).put("app_type", type)
                .put("app_version", version).put("attr_code", category).put("attr_name", categoryName)
                .put("app_logo", "").put("app_desc", name + "：企业移动办公应用").put("developer", "示例软件")
                .put("developername", "示例软件有限公司").put("app_size", "20480").put("app_level", "4+")
                .put("lang", "中文").put("update_time", "2019-09-24").put("app_remarks", "修复问题，提升稳定性").put("app_class", categoryName);
    }

    private void demo() throws Exception {
        addCompany(DEMO_MOBILE, DEMO_COMPANY, "示例科技有限公司", "e1001");
        addClass("office", "办公");
        addClass("finance", "财务");
        String portal = "yx_appid2017101211345846302";
        addApp(DEMO_COMPANY, app(portal, "移动门户", "web", "1.0", "office", "办公")
                .put("install_url", putFile(portal + ".zip", appZip(portal, "1.0",
                        page("index.html", "<html><body><h1>移动门户</h1></body></html>"))))
                .put("load_url", "index.html"));
        addApp(DEMO_COMPANY, app("yx_web_notice", "公告", "web", "1.0", "office", "办公")
                .put("install_url", putFile("yx_web_notice.zip", appZip("yx_web_notice", "1.0",
                        page("index.html", "<html><body><h1>公告</h1></body></html>"))))
                .put("load_url", "index.html"));
        addApp(DEMO_COMPANY, app("yx_web_attendance", "考勤", "web", "1.0", "office", "办公")
                .put("install_url", "").put("load_url", server.url() + "/appweb/attendance.html"));
        addApp(DEMO_COMPANY, app("yx_ymt", "一码通", "plugin", "1.0", "office", "办公")
                .put("install_url", "").put("load_url", "plugin://ymt_zhlw"));
        addApp(DEMO_COMPANY, app("yx_weex_expense", "报销", "weex", "1.0", "finance", "财务")
                .put("install_url", putFile("yx_weex_expense.zip", appZip("yx_weex_expense", "1.0",
                        page("index.js", "// 报销"))))
                .put("load_url", "index.js").put("app_class2_code", "approve").put("app_class2_name", "审批"));
        addApp(DEMO_COMPANY, app("yx_weex_leave", "请假", "weex", "1.0", "finance", "财务")
                .put("install_url", putFile("yx_weex_leave.zip", appZip("yx_weex_leave", "1.0",
                        page("index.js", "// 请假"))))
                .put("load_url", "index.js").put("app_class2_code", "approve").put("app_class2_name", "审批"));
        addApp(DEMO_COMPANY, app("yx_native_crm", "移动CRM", "native", "2.1", "finance", "财务")
                .put("install_url", putFile("yx_native_crm.apk", "PK-crm".getBytes(StandardCharsets.UTF_8)))
                .put("packagename", "com.example.crm").put("load_url", ""));
        addApp(DEMO_COMPANY, app("yx_web_meeting", "会议室预定", "web", "1.0", "office", "办公")
                .put("install_url", "").put("load_url", server.url() + "/appweb/meeting.html"));
        addApp(DEMO_COMPANY, app("yx_web_report", "高级报表", "web", "1.0", "finance", "财务")
                .put("install_url", "").put("load_url", server.url() + "/appweb/report.html").put("price", "¥30"));
        for (String id : new String[]{portal, "yx_web_notice", "yx_web_attendance", "yx_ymt", "yx_weex_expense",
                "yx_weex_leave", "yx_native_crm"}) {
            setStatus(DEMO_MOBILE, id, "1");
        }
    }

    private synchronized JSONObject companyList(JSONObject r) throws Exception {
        return ok().put("companys", new JSONArray(list(companys, r.optString("mobile"))));
    }

    /** the app with the user's status, its grade and download count */
    private JSONObject withStatus(JSONObject app, String mobile) throws Exception {
        String id = app.getString("app_id");
        JSONObject stats = grades(id);
        return new JSONObject(app.toString()).put("install_status", status(mobile, id))
                .put("grade", stats.getString("average")).put("download_times", String.valueOf(downloads(id)));
    }

    private synchronized JSONObject myList(JSONObject r) throws Exception {
        JSONArray list = new JSONArray();
        LinkedHashMap<String, JSONObject> store = apps.get(r.optString("enter_code"));
        if (store != null) {
            for (JSONObject app : store.values()) {
                if ("1".equals(status(r.optString("mobile"), app.getString("app_id")))) {
                    list.put(withStatus(app, r.optString("mobile")));
                }
            }
        }
        return ok().put("apps", list);
    }

    private synchronized JSONObject storeList(JSONObject r) throws Exception {
        JSONArray list = new JSONArray();
        LinkedHashMap<String, JSONObject> store = apps.get(r.optString("enter_code"));
        String developer = r.optString("developer");
        if (store != null) {
            for (JSONObject app : store.values()) {
                if (developer.isEmpty() || developer.equals(app.optString("developer"))) {
                    list.put(withStatus(app, r.optString("mobile")));
                }
            }
        }
        return ok().put("apps", list);
    }

    /** the app of any company by id, null when there is none */
    private synchronized JSONObject find(String appId) {
        for (LinkedHashMap<String, JSONObject> store : apps.values()) {
            if (store.containsKey(appId)) {
                return store.get(appId);
            }
        }
        return null;
    }

    private synchronized JSONObject appReply(JSONObject r, boolean detail) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject app = find(r.optString("app_id"));
        if (app != null) {
            JSONObject a = withStatus(app, r.optString("mobile"));
            if (detail) {
                a.put("screen_imgs", new JSONArray().put(new JSONArray().put("").put(server.url() + "/appweb/"
                        + a.getString("app_id") + "_1.png")));
            }
            list.put(a);
        }
        return ok().put("apps", list);
    }

    private synchronized JSONObject openRequest(JSONObject r) throws Exception {
        if (find(r.optString("app_id")) == null) {
            return BackendServer.status("1", "应用不存在");
        }
        openRequests.add(r.optString("mobile") + "|" + r.optString("enter_code") + "|" + r.optString("app_id"));
        return ok();
    }

    private synchronized JSONObject changeStatus(JSONObject r) throws Exception {
        String mobile = r.optString("mobile");
        String id = r.optString("app_id");
        JSONObject app = find(id);
        if (app == null) {
            return BackendServer.status("1", "应用不存在");
        }
        String now = status(mobile, id);
        String operate = r.optString("operate");
        if ("0".equals(operate)) {
            String price = app.optString("price");
            if (!price.isEmpty() && !"0".equals(price)) {
                return BackendServer.status("1", "应用未支付");
            }
            if ("0".equals(now)) {
                now = "2";
            }
        } else if ("1".equals(operate)) {
            if ("0".equals(now)) {
                return BackendServer.status("1", "请先购买应用");
            }
            now = "1";
        } else if ("2".equals(operate)) {
            if ("0".equals(now)) {
                return BackendServer.status("1", "应用未安装");
            }
            now = "2";
        } else {
            return BackendServer.status("1", "操作无效");
        }
        setStatus(mobile, id, now);
        return ok().put("install_status", now);
    }

    private synchronized JSONObject countDownload(JSONObject r) throws Exception {
        String id = r.optString("app_id");
        if (find(id) == null) {
            return BackendServer.status("1", "应用不存在");
        }
        downloads.put(id, downloads(id) + 1);
        return ok().put("download_times", String.valueOf(downloads(id)));
    }

    private synchronized JSONObject commentList(JSONObject r) throws Exception {
        List<JSONObject> all = list(comments, r.optString("app_id"));
        int size = Math.max(1, r.optInt("pagesize", 10));
        int from = (Math.max(1, r.optInt("page", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.put(all.get(i));
        }
        return ok().put("comments", page);
    }

    private synchronized JSONObject addComment(JSONObject r) throws Exception {
        int grade = r.optInt("grade");
        if (grade < 1 || grade > 5) {
            return BackendServer.status("1", "评分无效");
        }
        if (find(r.optString("app_id")) == null) {
            return BackendServer.status("1", "应用不存在");
        }
        list(comments, r.optString("app_id")).add(0, new JSONObject().put("content", r.optString("content"))
                .put("grade", String.valueOf(grade)).put("isanonymous", r.optString("isanonymous", "0"))
                .put("mobile", r.optString("mobile"))
                .put("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return ok();
    }

    private synchronized JSONObject grades(String appId) throws Exception {
        int[] n = new int[6];
        int sum = 0;
        List<JSONObject> all = list(comments, appId);
        for (JSONObject c : all) {
            int g = c.optInt("grade");
            n[g]++;
            sum += g;
        }
        String average = all.isEmpty() ? "0" : String.format("%.1f", sum / (double) all.size());
        return ok().put("average", average).put("total", all.size()).put("five", n[5]).put("four", n[4])
                .put("three", n[3]).put("two", n[2]).put("one", n[1]);
    }

    private JSONObject gradeStats(JSONObject r) throws Exception {
        return grades(r.optString("app_id"));
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(ex.getRequestURI().getPath().substring("/appfiles/".length()));
        }
        long from = 0;
        int code = data == null ? 404 : 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (data != null && range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
            code = from < data.length ? 206 : 416;
        }
        if (code != 200 && code != 206) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (code == 206) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(code, data.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, (int) from, (int) (data.length - from));
        }
    }

    private void page(HttpExchange ex) throws IOException {
        BackendServer.answer(ex, "text/html", "<html><body>" + ex.getRequestURI().getPath() + "</body></html>");
    }
}
