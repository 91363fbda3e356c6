/*
 * Holds one application entry from an app catalogue. It can be filled by Gson, whose
 * @SerializedName annotations map keys such as install_url onto differently named fields, or by
 * hand from a JsonMap in parseFromJson. Beside the catalogue fields it carries download progress,
 * click tracking and a free-form cust_json_param map. The helper methods interpret app_type: "web"
 * entries with an install URL are offline packages measured on disk, "native" entries are looked
 * up through the platform PackageManager, and custom parameters can be copied into an Intent as
 * typed extras.
 */
package com.ralreno.oncon.data;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppCenterManager;
import unnamed.AppConstants;
import unnamed.JsonArray;
import unnamed.JsonMap;
import unnamed.JsonParams;

public class PersonAppData implements Serializable {

    public static final String MYADVICE = "oncon/me/advice";
    public static final String MYFAVORITES = "oncon/me/myfavorites";
    public static final String MYLUCKYPACKET = "oncon/me/luckypacket";
    public static final String MYSETTING = "oncon/me/settings";
    public static final String MYTELLFRIENDS = "oncon/me/tellfriends";
    /**
     * Kept fixed so that serialized copies still deserialize after compatible field changes;
     * transient fields are not part of that form.
     */
    public static final long serialVersionUID = -5706427882542485044L;
    /**
     * Only app_type values "web" and "native" (compared ignoring case) steer the helper methods
     * below; any other value makes them return 0 or "".
     */
    public String app_id,// id.
            app_name,// 名称
            app_type,// 类型：native：原生应用;web：web应用
            app_version,// 版本号
            app_size,// 文件大小
            app_desc,// 简介
            app_level,// 等级
            app_desc_url;// 应用详情URL
    /**
     * Gson reads these fields from the annotated JSON names, and parseFromJson uses the same key
     * names by hand.
     */
    @SerializedName("app_logo")
    public String app_logo_url;// 应用图标URL
    @SerializedName("install_url")
    public String app_install_url;// 安装URL
    @SerializedName("packagename")
    public String app_packagename;// 应用包名
    @SerializedName("load_url")
    public String app_load_url;// 打开应用URL
    @SerializedName("transact_key")
    public String app_transact_key;// 交易秘钥
    /**
     * Transient, so both Java serialization and Gson's default settings skip it; it is only filled
     * by parseFromJson and is lost when the object is serialized.
     */
    public transient String app_rel_time;// 上线时间
    @SerializedName("attr_name")
    public String categoryName = "";// 分类名称
    @SerializedName("attr_code")
    public String categoryId = "";// 分类ID
    public String empid;// 用户ID
    public String app_author;//作者
    public String app_remarks;//更新内容

    public String upd_time = "";// 升级时间
    public String download_times = "0";//下载量
    public String grade = "";// 建议等级
    public String region = "";// 地区
    public String browser = "in";// 是否应用内部调用浏览器，默认是in，不是in则是out
    public String platform = "";// 平台
    public String openid = "";// 开放应用集成openid
    public String lang = "";// 调用语言类型
    public String enter_code;//应用入口
    public String param;
    public String comm_param;
    public String price;// 价格
    public String pricetype;// 价格类型
    public String remark = "";// 实例备注，默认为空
    public String priority;// 优先级
    public String install_status;

    public String startDate = "";
    public String endDate = "";
    public String duration;
    public String price_suf = "";
    /**
     * Starts empty rather than null, so callers can iterate without a check.
     */
    public List<String[]> screenImgs = new ArrayList<>();

    public String orderNum = "";// 排序
    public String developer = "";// 开发人员
    public String developername = "";// 开发人员联系人姓名
    public String developer_url = "";
    public String app_class = "";// 应用类别
    public String age_limit = "";// 年龄限制
    public String compatibility = ""; // 兼容的版本号
    public String family_share = ""; // 是否支持家庭共享
    public String isNeedUpdate = ""; // 是否需要升级
    public String recommend;//是否推荐
    public String required;//是否必选
    public String appNotiNum;
    public String copyright;
    /**
     * Left null until assigned, unlike screenImgs and child_list, which start empty.
     */
    public ArrayList<PersonAppData> subApps;
    public String update_time;

    /**
     * getLocalSize and getLocalVersion repeat this same test inline.
     */
    public boolean isOfflineWebApp() {
        return "web".equalsIgnoreCase(app_type) && !TextUtils.isEmpty(app_install_url);
    }

    /**
     * Returns the byte length of the package file at AppCenterManager.getLocalPath. It returns 0
     * both for entries that are not offline web apps and when the file does not exist yet.
     */
    public long getLocalSize() {
        if ("web".equalsIgnoreCase(app_type) && !TextUtils.isEmpty(app_install_url)) {
            String fileName = AppCenterManager.getLocalPath(PersonAppData.this);
            File personAPPFile = new File(fileName);
            if (personAPPFile.exists()) {
                return personAPPFile.length();
            }
        }
        return 0;
    }

    /**
     * Web packages are read through AppCenterManager.loadWebPackage and native apps through the
     * PackageManager by package name. getPackageInfo throws for a package that is not installed;
     * the catch logs it and the method returns "", as it also does when no branch applies or the
     * web package cannot be loaded.
     */
    public String getLocalVersion() {
        if ("web".equalsIgnoreCase(app_type) && !TextUtils.isEmpty(app_install_url)) {
            PackageInfo info = AppCenterManager.loadWebPackage(PersonAppData.this);
            if (null != info) {
                return info.versionName;
            }
        } else if ("native".equalsIgnoreCase(app_type) && !TextUtils.isEmpty(app_packagename)) {
            try {
                PackageManager packageManager = MyApplication.getInstance().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(app_packagename, 0);
                return packageInfo.versionName;
            } catch (Exception e) {
                Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        }
        return "";
    }

    /**
     * Atomic so the flag can be read and changed from several threads without a lock; the int
     * progress counters beside it are plain fields.
     */
    public AtomicBoolean isDownloading = new AtomicBoolean(false);
    public int location = 0;
    public int maxSize = 0;
    public int downloadedSize = 0;
    public String groupId = "";

    public String open_url = "";
    public String appenter = "";
    public String package_type = "0";

    public List<PersonAppSubData> child_list = new LinkedList<PersonAppSubData>();

    public String appenter_name = "";
    public String app_sort = "";//排序

    public String app_diptid = "";//追加给file name

    public String fee_type = "";

    public String app_class1_name;
    public String app_class1_priority;
    public String app_class1_code;
    public String app_class2_name;
    public String app_class2_priority;
    public String app_class2_code;

    // 自定义参数
    public JsonMap cust_json_param;

    /**
     * Transient like app_rel_time, so the last click time is dropped on serialization while
     * click_times is kept.
     */
    public transient String click_time = "";
    public String click_times = "";

    public boolean localInstalled = false;

    public PersonAppData() {

    }

    /**
     * Any parse failure is logged and leaves every field as it was.
     */
    public void parseFromJsonString(String jsonString) {
        try{
            JsonMap map = JsonParams.parseObject(jsonString);
            parseFromJson(map);
        }catch (Exception e){
            Log.logException(e);
        }
    }

    /**
     * Overwrites fields inside one try, so an exception partway through leaves earlier fields
     * updated and later ones unchanged. Keys checked with containsKey fall back to ""
     * (cust_json_param falls back to null). attr_code, attr_name, app_id, app_name, app_type,
     * app_version, app_logo, app_rel_time, load_url and enter_code take whatever getString gives
     * for an absent key. Fields not named here keep their values.
     */
    public void parseFromJson(JsonMap map){
        try{
            categoryId = map.getString("attr_code");
            categoryName = map.getString("attr_name");
            app_id = map.getString("app_id");
            app_name = map.getString("app_name");
            app_type = map.getString("app_type");
            app_version = map.getString("app_version");
            app_logo_url = map.getString("app_logo");
            app_rel_time = map.getString("app_rel_time");

            app_author = map.containsKey("app_author") ? map.getString("app_author") : "";
            app_remarks = map.containsKey("app_remarks") ? map.getString("app_remarks") : "";
            app_desc_url = map.containsKey("app_desc_url") ? map.getString("app_desc_url") : "";
            app_install_url = map.containsKey("install_url") ? map.getString("install_url") : "";
            app_load_url = map.getString("load_url");
            app_packagename = map.containsKey("packagename") ? map.getString("packagename") : "";
            app_transact_key = map.containsKey("transact_key") ? map.getString("transact_key") : "";
            enter_code = map.getString("enter_code");
            // Prefers "param", then "comm_param", then "": a map holding only comm_param = "x"
            // gives param = "x". The comm_param field itself is not assigned.
            param = map.containsKey("param") ? map.getString("param") : map.containsKey("comm_param") ? map.getString("comm_param") : "";

            app_class1_name = map.containsKey("app_class1_name") ? map.getString("app_class1_name") : "";
            app_class1_priority = map.containsKey("app_class1_priority") ? map.getString("app_class1_priority") : "";
            app_class1_code = map.containsKey("app_class1_code") ? map.getString("app_class1_code") : "";

            app_class2_name = map.containsKey("app_class2_name") ? map.getString("app_class2_name") : "";
            app_class2_priority = map.containsKey("app_class2_priority") ? map.getString("app_class2_priority") : "";
            app_class2_code = map.containsKey("app_class2_code") ? map.getString("app_class2_code") : "";

            priority = map.containsKey("priority") ? map.getString("priority") : "";
            cust_json_param = map.containsKey("cust_json_param") ? map.getJsonMap("cust_json_param") : null;
        }catch (Exception e){
            Log.logException(e);
        }
    }

    /**
     * 将自定义字段的数据传递到intent里
     *
     * @param intent
     */
    public void putCustJsonParamInIntentExtra(Intent intent) {
        // Does nothing for a null intent or for a null or empty map. Each value's runtime type
        // picks the typed getter, so the matching putExtra overload is used. Values of any other
        // type, including null, are skipped.
        if (null != intent && null != cust_json_param && 0 != cust_json_param.size()) {
            Set<String> keySet = cust_json_param.keySet();
            for (String key : keySet) {
                Object value = cust_json_param.get(key);
                if (value instanceof String) {
                    intent.putExtra(key, cust_json_param.getString(key));
                } else if (value instanceof JsonMap) {
                    intent.putExtra(key, cust_json_param.getJsonMap(key));
                } else if (value instanceof JsonArray) {
                    intent.putExtra(key, cust_json_param.getJsonArray(key));
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, cust_json_param.getBoolean(key));
                } else if (value instanceof Byte) {
                    intent.putExtra(key, cust_json_param.getByte(key));
                } else if (value instanceof Short) {
                    intent.putExtra(key, cust_json_param.getShort(key));
                } else if (value instanceof Integer) {
                    intent.putExtra(key, cust_json_param.getInteger(key));
                } else if (value instanceof Long) {
                    intent.putExtra(key, cust_json_param.getLong(key));
                } else if (value instanceof Float) {
                    intent.putExtra(key, cust_json_param.getFloat(key));
                } else if (value instanceof Double) {
                    intent.putExtra(key, cust_json_param.getDouble(key));
                }
            }
        }
    }
}
