/*
 * Issues mall requests to the server's cgi-bin endpoints and turns the JSON replies into Category
 * and Goods lists. Each call builds base parameters through the inherited builders, adds its own
 * fields, posts the JSON body and parses the reply with parseResult. When the reply carries a
 * non-empty list, the result's data is replaced by a one-element Object array holding the parsed
 * list. The static URL helpers read the account's bound phone on each call, so they follow account
 * changes.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallApi extends ApiRequester {
	public static String baseUrl = ApiUrls.SERVER + "/mall/cgi-bin/";
    /**
     * Each helper ends with an open query parameter; callers append the code, id or app id value
     * directly.
     */
    public static String goodsCodeUrl() { return ApiUrls.SERVER + "/mall/goods/gcode?mobile=" + AccountData.getInstance().getBindphonenumber() + "&code="; }
    public static String goodsIdUrl() { return ApiUrls.SERVER + "/mall/goods/gid?mobile=" + AccountData.getInstance().getBindphonenumber() + "&id="; }
    public static String orderListUrl() { return ApiUrls.SERVER + "/mall/orderlist/my?mobile=" + AccountData.getInstance().getBindphonenumber() + "&app_id="; }

	public String apiVersion = "1.0";
	
	public MallApi(Context context) {
		super(context);
	}

	/**
	 * Sends app_id and pid. With categories present, getData() returns
	 * Object[]{ArrayList<Category>}; otherwise it keeps whatever parseResult set, so callers must
	 * check the type. Any exception is logged and the result is returned as built so far: a fresh
	 * ApiResult if posting failed, or the parsed result with its raw data.
	 */
	public ApiResult getCategoryList(String appId, String pid){
        ApiResult result = new ApiResult();
        try {
            JSONObject request = buildMobileParams(apiVersion, "mall_categorylist");
            request.put("app_id", appId);
            request.put("pid", pid);

            String body = request.toString();
            String responseJson = post(baseUrl + "categorylist", body);
            result = parseResult(responseJson);
            JSONObject response = (JSONObject) result.getData();
            if(response != null){
                if(response.has("categorylist")){
                    if(response.getJSONArray("categorylist").length()>0){
                        ArrayList<Category> categoryList = new ArrayList<Category>();
                        JSONArray array = response.getJSONArray("categorylist");
                        for (int i=0; i<array.length(); i++)
                        {
                            JSONObject obj = (JSONObject) array.get(i);
                            Category category = new Category();
                            // getString throws when a key is absent, which abandons the whole list
                            // rather than skipping one entry.
                            category.id = obj.getString("id");
                            category.name = obj.getString("name");
                            categoryList.add(category);
                        }
                        result.setData(new Object[]{categoryList});
                    }
                }
            }
        }catch(Exception e){
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * 按分类搜索商品
     * @param page 第几页
     * @param count 几条
     * @param categoryId 分类id
     */
    public ApiResult getGoodsList(int page, int count, String categoryId, String appId){
        // page and count are sent as decimal strings; for example, page 2 and count 20 become "2"
        // and "20". Result handling matches getCategoryList: data becomes
        // Object[]{ArrayList<Goods>} only when goodslist is non-empty.
        ApiResult result = new ApiResult();
        try {
            JSONObject request = buildSourceParams(apiVersion, "mall_goodslist_c");
            request.put("start_page",""+page);
            request.put("count",""+count);
            request.put("category_id",categoryId);
            request.put("app_id", appId);

            String body = request.toString();
            String responseJson = post(baseUrl + "goodslistc", body);
            result = parseResult(responseJson);
            JSONObject response = (JSONObject) result.getData();
            if(response != null){
                if(response.has("goodslist")){
                    if(response.getJSONArray("goodslist").length()>0){
                        ArrayList<Goods> goodsList = new ArrayList<Goods>();
                        JSONArray array = response.getJSONArray("goodslist");
                        for (int i=0; i<array.length(); i++)
                        {
                            JSONObject obj = (JSONObject) array.get(i);
                            Goods goods = new Goods();
                            // Missing fields default to empty strings, so unlike categories, a
                            // sparse entry does not abandon the list.
                            goods.id = obj.has("id") ? obj.getString("id") : "";
                            goods.name = obj.has("name") ? obj.getString("name") : "";
                            goods.price = obj.has("price") ? obj.getString("price") : "";
                            goods.imageUrl = obj.has("image_url") ? obj.getString("image_url") : "";
                            goodsList.add(goods);
                        }
                        result.setData(new Object[]{goodsList});
                    }
                }
            }
        }catch(Exception e){
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * 搜索关键字
     * @param page 第几页
     * @param count 几条
     * @param goodsName 关键字
     */
    public ApiResult searchGoods(int page, int count, String goodsName, String appId){
        // Same request and result shape as getGoodsList, but filtered by goods_name through
        // another action and endpoint. No matches leaves data as parsed rather than as an empty
        // list.
        ApiResult result = new ApiResult();
        try {
            JSONObject request = buildSourceParams(apiVersion, "mall_goodslist_gm");
            request.put("start_page",""+page);
            request.put("count",""+count);
            request.put("goods_name",goodsName);
            request.put("app_id",appId);

            String body = request.toString();
            String responseJson = post(baseUrl + "goodslistgm", body);
            result = parseResult(responseJson);
            JSONObject response = (JSONObject) result.getData();
            if(response != null){
                if(response.has("goodslist")){
                    if(response.getJSONArray("goodslist").length()>0){
                        ArrayList<Goods> goodsList = new ArrayList<Goods>();
                        JSONArray array = response.getJSONArray("goodslist");
                        for (int i=0; i<array.length(); i++){
                            JSONObject obj = (JSONObject) array.get(i);
                            Goods goods = new Goods();
                            goods.id = obj.has("id") ? obj.getString("id") : "";
                            goods.name = obj.has("name") ? obj.getString("name") : "";
                            goods.price = obj.has("price") ? obj.getString("price") : "";
                            goods.imageUrl = obj.has("image_url") ? obj.getString("image_url") : "";
                            goodsList.add(goods);
                        }
                        result.setData(new Object[]{goodsList});
                    }
                }
            }
        }catch(Exception e){
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }
}
