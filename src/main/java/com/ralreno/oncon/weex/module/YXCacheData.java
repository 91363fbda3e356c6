/*
 * Weex module that lets script pages save, list, look up and delete cached items through
 * CacheDataHelper. Every method takes the same path: parse the params JSON string, open a
 * CacheDataHelper for the current username, pass the host app's package name and the caller's
 * fncode to the helper, then answer through the callback. Replies carry a string "status": "1" for
 * success and "0" when any exception is thrown. The save call alone also answers "2", when the
 * item id is already found. Item status "0" in a status list selects the helper overloads that
 * take no status argument.
 */
package com.ralreno.oncon.weex.module;

import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CacheInfoData;
import com.ralreno.oncon.data.db.CacheDataHelper;
import com.ralreno.oncon.weex.WeexUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import unnamed.JsonParams;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonMap;

public class YXCacheData extends WXModule{

    @JSMethod(a = false)
    public void saveLCacheitemForParams(String params,final JSCallback jsCallback){
        try {
            WeexUtil.log(params, "saveLCacheitemForParams:req");
            JsonMap json=JsonParams.parse(params);
//            {fncode：”xxxxx”，，itemid：”xxxxx”，content：”xxxxx”，attachment：”xxxxx”，}
            String fncode=json.getString("fncode");
            String itemid=json.getString("itemid");
            String content=json.getString("content");
            String attachment=json.getString("attachment");
            // A new helper is built on every call from the username of the logged-in account at
            // that moment.
            CacheDataHelper dataHelper=new CacheDataHelper(AccountData.getInstance().getUsername());
            // The existence check passes only itemid, not the package name or fncode given to
            // addData, and any non-null result blocks the insert.
            if(dataHelper.findByItemId(itemid)==null){
                dataHelper.addData(mWXSDKInstance.t().getPackageName(), fncode, itemid, content, attachment);
                jsCallback.invoke(genSuccessRes());
            }else{
                // An existing item is left unchanged. The reply is status "2" with no other
                // fields, and the JsonException from put is caught here so the callback still
                // fires.
                JsonMap jsonValue=new JsonMap();
                try {
                    jsonValue.put("status","2");
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                jsCallback.invoke(jsonValue);
            }
        } catch (Exception e) {
            // Any exception from parsing, key reads or the helper calls is reported as status "0";
            // the exception itself is not logged.
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(a = false)
    public void selectLCacheListForParams(String params,final JSCallback jsCallback){
        try {
            WeexUtil.log(params, "selectLCacheListForParams:req");
            JsonMap json=JsonParams.parse(params);
//            {fncode：”xxxxx”，itemstatuslist：[”0”,”1”,”2”,”3”]，itemseq：1，itemnum：10}
            String fncode=json.getString("fncode");
            JsonArray itemstatuslist = json.getArray("itemstatuslist");
            // itemseq is reduced by one before use, so itemseq 1 with itemnum 10 passes st 0 and
            // ed 10 to findAllDataByLimit. The same pair is reused for every status in the list.
            int st=json.getInteger("itemseq")-1;
            int ed=json.getInteger("itemnum");

            CacheDataHelper dataHelper=new CacheDataHelper(AccountData.getInstance().getUsername());
            JsonArray jsonArray=new JsonArray();
            // Each requested status is queried on its own and its rows are appended in list order;
            // nothing here removes an item returned by more than one status query.
            for(int i=0;i<itemstatuslist.size();i++){
                String status= itemstatuslist.getString(i);
                HashMap<String,CacheInfoData> data=null;
                // With the constant on the left, a null list entry goes to the else branch instead
                // of throwing.
                if("0".equals(status)){
                    data=dataHelper.findAllDataByLimit(mWXSDKInstance.t().getPackageName(), fncode, st, ed);
                }else{
                    data=dataHelper.findAllDataByLimit(mWXSDKInstance.t().getPackageName(), fncode, status, st, ed);
                }
                // HashMap iteration order is unspecified, so items within one status come back in
                // no guaranteed order.
                Set<String> keys=data.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()){
                    String key=iterator.next();
                    CacheInfoData infoData=data.get(key);
                    // Null values in the map are skipped rather than serialized.
                    if(infoData==null){
                        continue;
                    }
                    JsonMap jsonObject=new JsonMap();
                    jsonObject.put("itemid",infoData.itemid);
                    jsonObject.put("content",infoData.content);
                    jsonObject.put("attachment",infoData.attachment);
                    jsonObject.put("itemstatus",infoData.status);
                    jsonArray.add(jsonObject);
                }
            }
            JsonMap jsonObject=new JsonMap();
            jsonObject.put("status","1");
            // "itemnum" in the reply is the count actually collected across all statuses, not the
            // requested page size; two statuses returning 10 rows each give 20.
            jsonObject.put("itemnum",jsonArray.size());
            jsonObject.put("itemlist",jsonArray);
            jsCallback.invoke(jsonObject);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(a = false)
    public void selectLCacheindexForParams(String params,final JSCallback jsCallback){
        try {
            JsonMap json=JsonParams.parse(params);
//            {fncode：”xxxxx”，itemstatuslist：[”0”,”1”,”2”,”3”]}
            String fncode=json.getString("fncode");
            JsonArray itemstatuslist = json.getArray("itemstatuslist");
            CacheDataHelper dataHelper=new CacheDataHelper(AccountData.getInstance().getUsername());
            JsonArray jsonArray=new JsonArray();
            for(int i=0;i<itemstatuslist.size();i++){
                String status= itemstatuslist.getString(i);
                HashMap<String,CacheInfoData> data=null;
                if("0".equals(status)){
                    data=dataHelper.findAllData(mWXSDKInstance.t().getPackageName(), fncode);
                }else{
                    data=dataHelper.findAllData(mWXSDKInstance.t().getPackageName(), fncode, status);
                }
                Set<String> keys=data.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()){
                    String key=iterator.next();
                    // Null and empty keys are both dropped, because isEmpty covers both.
                    if(TextUtils.isEmpty(key)){
                        continue;
                    }
                    jsonArray.add(key);
                }
            }
            JsonMap jsonObject=new JsonMap();
            jsonObject.put("status","1");
            jsonObject.put("itemlist",jsonArray);
            jsCallback.invoke(jsonObject);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(a = false)
    public void selectLCachedefForParams(String params,final JSCallback jsCallback){
        try {
            JsonMap json=JsonParams.parse(params);
//            {fncode：”xxxxx”，itemidlist：[”xxxxx”,”xxxxx”,”xxxxx”]}
            String fncode=json.getString("fncode");
            JsonArray itemidlist = json.getArray("itemidlist");
            JsonArray jsonArray=new JsonArray();
            CacheDataHelper dataHelper=new CacheDataHelper(AccountData.getInstance().getUsername());
            // Every item for the fncode is loaded once through the no-status overload, and the
            // requested ids are then picked out of that map.
            HashMap<String,CacheInfoData> data=dataHelper.findAllData(mWXSDKInstance.t().getPackageName(), fncode);
            for(int i=0;i<itemidlist.size();i++){
                // Each id must be a string; any other element type throws ClassCastException and
                // the whole call replies status "0".
                String itemid= (String) itemidlist.get(i);
                CacheInfoData infoData=data.get(itemid);
                // Requested ids with no stored item are skipped silently, so the reply can be
                // shorter than itemidlist. Its order follows itemidlist.
                if(infoData==null){
                    continue;
                }
                JsonMap jsonObject=new JsonMap();
                jsonObject.put("itemid",infoData.itemid);
                jsonObject.put("content",infoData.content);
                jsonObject.put("attachment",infoData.attachment);
                jsonObject.put("itemstatus",infoData.status);
                jsonArray.add(jsonObject);
            }
            JsonMap jsonObject=new JsonMap();
            jsonObject.put("status","1");
            jsonObject.put("itemlist",jsonArray);
            jsCallback.invoke(jsonObject);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(a = false)
    public void deleteLCacheForParams(String params,final JSCallback jsCallback){
        try {
            JsonMap json=JsonParams.parse(params);
//            {fncode：”xxxxx”，itemstatuslist：[”0”,”1”,”2”,”3”],itemid:"xxxxx"}
            String fncode=json.getString("fncode");
            JsonArray itemstatuslist = json.getArray("itemstatuslist");
            String itemid=json.getString("itemid");
            CacheDataHelper dataHelper=new CacheDataHelper(AccountData.getInstance().getUsername());
            // Without an itemid, deletion is driven by the status list; with one, only that item
            // is deleted and itemstatuslist is ignored.
            if(TextUtils.isEmpty(itemid)){
                for(int i=0;i<itemstatuslist.size();i++){
                    String status= itemstatuslist.getString(i);
                    // Status "0" has no bulk delete here: it lists every item for the fncode and
                    // deletes them one id at a time.
                    if("0".equals(status)){
                        HashMap<String,CacheInfoData> data=dataHelper.findAllData(mWXSDKInstance.t().getPackageName(), fncode);
                        for(String key : data.keySet()){
                            dataHelper.deleteByItemId(mWXSDKInstance.t().getPackageName(), fncode, key);
                        }
                    }else{
                        dataHelper.deleteByItemStatus(mWXSDKInstance.t().getPackageName(), fncode, status);
                    }
                }
            }else{
                dataHelper.deleteByItemId(mWXSDKInstance.t().getPackageName(), fncode, itemid);
            }
            // Success is reported only after every deletion call has returned.
            jsCallback.invoke(genSuccessRes());
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    /**
     * Builds the success reply {"status":"1"}. The JsonException from put is caught here, so
     * callers always receive a map.
     */
    private JsonMap genSuccessRes(){
        JsonMap json=new JsonMap();
        try {
            json.put("status","1");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Failure reply {"status":"0"}, built the same way as the success reply.
     */
    private JsonMap genFailRes(){
        JsonMap json=new JsonMap();
        try {
            json.put("status","0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return json;
    }
}
