/*
 * Sends four app-centre requests through ApiUrls.call, each with a one- or two-field JSON body.
 * Detail and info replace the data on status "0" with the apps parsed from the reply's "apps"
 * array. The permission and open requests return the result just as ApiUrls.call gives it.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 应用中心的简单接口：按编号取应用详情与简要信息、查询应用分类权限、申请开通应用
 */
public class SimpleApiService extends ApiRequester {

    public SimpleApiService(Context context) {
        super(context);
    }

    /** 应用的详情：data 为 ArrayList&lt;PersonAppData&gt; */
    public ApiResult fetchDetail(String appId) {
        ApiResult result = ApiUrls.call(this, "app_detail", ApiUrls.json("app_id", appId));
        if ("0".equals(result.getStatus())) {
            // Only on success is data replaced; on other statuses it stays as parsed.
            result.setData(ApiUrls.parseApps((JSONObject) result.getData(), "apps"));
        }
        return result;
    }

    /** 应用的简要信息（不含截图等详情）：data 为 PersonAppData，没有该应用时为 null */
    public ApiResult fetchInfo(String appId) {
        ApiResult result = ApiUrls.call(this, "app_info", ApiUrls.json("app_id", appId));
        if ("0".equals(result.getStatus())) {
            ArrayList<com.ralreno.oncon.data.PersonAppData> apps =
                    ApiUrls.parseApps((JSONObject) result.getData(), "apps");
            // Only the first app is kept: an empty array gives null, and any further entries are
            // dropped.
            result.setData(apps.isEmpty() ? null : apps.get(0));
        }
        return result;
    }

    /** 用户在企业中能否使用应用分类：data 为应答的 JSON（"permissioned" 为 "true" 时可以） */
    public ApiResult queryPermission(String packageName, String companyId) {
        // The reply object is left as data, so callers read "permissioned" from it themselves.
        return ApiUrls.call(this, "app_class_permission",
                ApiUrls.json("package", packageName, "enter_code", companyId));
    }

    /** 向企业申请开通应用 */
    public ApiResult sendOpen(String enterCode, String appId) {
        return ApiUrls.call(this, "app_open_request", ApiUrls.json("enter_code", enterCode, "app_id", appId));
    }
}
