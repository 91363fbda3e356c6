/*
 * Weex module that passes SQL from script pages to DbUtil: executeSqlForParams goes through
 * execSQL and executeQuerySqlForParams goes through query. Both read an optional "parameter" array
 * as the argument list and default a missing "appid" or "sql" to an empty string. They parse the
 * string DbUtil returns as JSON and hand it to the callback, and they reply {"status":"0"} when
 * anything throws.
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.core.util.js.DbUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonParams;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonMap;

public class YXDB extends WXModule{

    @JSMethod(a = false)
    public void executeSqlForParams(String params,final JSCallback jsCallback){
        try {
            JsonMap json=JsonParams.parse(params);
            JsonArray parameter=null;
            if(json.containsKey("parameter")){
                parameter=json.getArray("parameter");
            }
            // When "parameter" is absent or empty, DbUtil receives an empty argument list.
            List<String> arglist=new ArrayList<>();
            if(parameter!=null&&parameter.size()>0) {
                for (int i = 0; i < parameter.size(); i++) {
                    // Each argument must already be a string; a number in the array throws
                    // ClassCastException and the call replies status "0".
                    String object = (String) parameter.get(i);
                    arglist.add(object);
                }
            }
            String result= DbUtil.getInstance().execSQL(mWXSDKInstance.t(),
                    json.containsKey("appid")?json.getString("appid"):"",
                    json.containsKey("sql")?json.getString("sql"):"",
                    arglist);
            // The reply is DbUtil's result string parsed as JSON and passed on unchanged, so its
            // fields are whatever DbUtil produced.
            jsCallback.invoke(JsonParams.parse(result));
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(a = false)
    public void executeQuerySqlForParams(String params,final JSCallback jsCallback){
        try {
            JsonMap json=JsonParams.parse(params);
            JsonArray parameter=null;
            if(json.containsKey("parameter")){
                parameter=json.getArray("parameter");
            }
            List<String> arglist=new ArrayList<>();
            if(parameter!=null&&parameter.size()>0) {
                for (int i = 0; i < parameter.size(); i++) {
                    String object = (String) parameter.get(i);
                    arglist.add(object);
                }
            }
            // Request handling is the same as in executeSqlForParams; only the DbUtil call
            // differs.
            String result= DbUtil.getInstance().query(mWXSDKInstance.t(),
                    json.containsKey("appid")?json.getString("appid"):"",
                    json.containsKey("sql")?json.getString("sql"):"",
                    arglist);
            jsCallback.invoke(JsonParams.parse(result));
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }
    /**
     * Failure reply {"status":"0"}; the JsonException from put is caught locally so a map is
     * always returned.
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
