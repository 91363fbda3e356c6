/*
 * Lets Weex JavaScript open the album, camera and file picker, and view a list of images or
 * videos. The three picker calls read optional keys from the request JSON, defaulting each to "".
 * They then start the screen through the WeexIFInstance singleton, whose listener passes the reply
 * map to the JS callback and clears the singleton. Any exception thrown before the screen starts
 * answers with status "0".
 */
package com.ralreno.oncon.weex.module;

import android.content.Intent;

import com.ralreno.oncon.activity.ImageVideoShowActivity;
import com.ralreno.oncon.weex.WeexUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;

import unnamed.JsonParams;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonMap;

public class YXAlbum extends WXModule {
    @JSMethod(uiThread = false)
    public void showAlbumView(String json, final JSCallback jsCallback) {
        try {
            WeexUtil.log(json, "showAlbumView:req");

            JsonMap jsonMap = JsonParams.parseObject(json);

            // A missing key becomes "", which showAlbumView turns into a limit of 9;
            // isSupportVideo is passed on as text.
            String maxNum = jsonMap.containsKey("maxNum") ? jsonMap.getString("maxNum") : "";
            String isSupportVideo = jsonMap.containsKey("isSupportVideo") ? jsonMap.getString("isSupportVideo") : "";

            // The JS callback is invoked only when the matching return method later delivers a
            // map, not when this call returns.
            WeexIFInstance.getInstance(mWXSDKInstance.getContext(), new WeexIFInstance.WeexIFListener() {
                @Override
                public void deal(JsonMap map) {
                    WeexUtil.log(map.toJSONString(), "showAlbumView:res");

                    jsCallback.invoke(map);

                    WeexIFInstance.clear();
                }
            }).showAlbumView(maxNum, isSupportVideo);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void showCameraView(String json, final JSCallback jsCallback) {
        try {
            JsonMap jsonMap = JsonParams.parseObject(json);

            // type and videoMaxTime are forwarded as strings without checks.
            String type = jsonMap.containsKey("type") ? jsonMap.getString("type") : "";
            String videoMaxTime = jsonMap.containsKey("videoMaxTime") ? jsonMap.getString("videoMaxTime") : "";

            WeexIFInstance.getInstance(mWXSDKInstance.getContext(), new WeexIFInstance.WeexIFListener() {
                @Override
                public void deal(JsonMap map) {
                    jsCallback.invoke(map);

                    WeexIFInstance.clear();
                }
            }).showCameraView(type, videoMaxTime);
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void showSelectFileView(String json, final JSCallback jsCallback) {
        try {
            // Opens the file picker with no options taken from the request; the reply carries
            // name, size and path only.
            WeexIFInstance.getInstance(mWXSDKInstance.getContext(), new WeexIFInstance.WeexIFListener() {
                @Override
                public void deal(JsonMap map) {
                    jsCallback.invoke(map);

                    WeexIFInstance.clear();
                }
            }).showSelectFileView();
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void viewIPicFile(String json, final JSCallback jsCallback) {
        try {
            WeexUtil.log(json, "viewIPicFile:req");
            JsonMap jsonMap = JsonParams.parseObject(json);

            // index is 1-based in the request and 0-based in the Intent, so index 1 opens the
            // first entry; without the key the first entry is shown.
            int index = 0;
            if (jsonMap.containsKey("index")) {
                index = jsonMap.getInteger("index").intValue() - 1;
            }
            JsonArray jsonArray = jsonMap.getJsonArray("list");

            ArrayList<String[]> list = new ArrayList<String[]>();
            // Each entry becomes a two-element array of url then type. ArrayList is Serializable,
            // which lets the whole list travel as a single Intent extra.
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonMap jsonMap1 = jsonArray.getJsonMap(i);

                list.add(
                        new String[]{
                                jsonMap1.getString("url"),
                                jsonMap1.getString("type"),
                        }
                );
            }

            Intent intent = new Intent(mWXSDKInstance.getContext(), ImageVideoShowActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("list", list);
            mWXSDKInstance.getContext().startActivity(intent);

            // Success is reported as soon as the viewer has been started, not when it closes.
            jsCallback.invoke(genSuccessRes());
        } catch (Exception e) {
            jsCallback.invoke(genFailRes());
        }
    }

    /**
     * Builds a map holding only status "0"; a JsonException from put is printed and the map is
     * returned anyway.
     */
    private JsonMap genFailRes() {
        JsonMap jsonMap = new JsonMap();
        try {
            jsonMap.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonMap;
    }

    /**
     * Works like genFailRes but sets status "1".
     */
    private JsonMap genSuccessRes() {
        JsonMap jsonMap = new JsonMap();
        try {
            jsonMap.put("status", "1");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonMap;
    }
}
