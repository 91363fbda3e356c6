/*
 * Bridges Weex module calls to native Android screens and hands each result back through a single
 * listener. Each show method starts WeexIFActivity and puts a method name and its arguments in the
 * Intent extras. The matching return method is later called with what the user picked. It builds a
 * JsonMap with status "1" or "0", plus file details and thumbnails, and passes it to the listener.
 * One static instance holds the context and listener shared by a request and its reply. So a
 * caller gets it through getInstance with its listener, starts one request, and calls clear() once
 * the reply arrives. getUserInfo_Custom1 uses the same listener path, but a background task fills
 * the reply instead of an activity.
 */
package com.ralreno.oncon.weex.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.weex.WeexUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

import unnamed.AesUtil;
import unnamed.AppConstants;
import unnamed.BitmapUtil;
import unnamed.AlbumImageItem;
import unnamed.AppStateUtil;
import unnamed.JsonParams;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonMap;
import unnamed.CacheDirUtil;
import unnamed.ThumbnailUtil;
import unnamed.StringUtil2;

public class WeexIFInstance implements Serializable {
    /**
     * Intent extra key that carries one of the FUNC_ values below, naming the requested screen.
     */
    public static final String REQ_PARAM_METHOD = "method";

    public static final String FUNC_SHOWALBUMVIEW = "showAlbumView";
    public static final String FUNC_SHOWCAMERAVIEW = "showCameraView";
    /**
     * 选择文件
     */
    public static final String FUNC_SHOWSELECTFILEVIEW = "showSelectFileView";

    private Context ctx;

    /**
     * The show call and the later return call both reach this instance. getInstance(ctx, listener)
     * only builds it while it is null, so an existing instance keeps its first context and
     * listener until clear() resets it.
     */
    private static WeexIFInstance instance;

    public static WeexIFInstance getInstance(Context ctx, WeexIFListener WeexIFListener) {
        if(null == instance){
            instance = new WeexIFInstance(ctx, WeexIFListener);
        }
        return instance;
    }

    /**
     * Returns null when no instance has been created since the last clear(), so code that calls
     * the return methods through this getter has to check for null.
     */
    public static WeexIFInstance getInstance() {
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * Receives every result map; the return methods and the async task skip delivery when it is
     * null.
     */
    private WeexIFListener WeexIFListener;

    private WeexIFInstance(Context ctx, WeexIFListener WeexIFListener) {
        this.ctx = ctx;
        this.WeexIFListener = WeexIFListener;
    }

    /**
     * 调用相册
     *
     * @param maxNum         最多检择几个文件
     * @param isSupportVideo 是否支持视频
     */
    public void showAlbumView(String maxNum, String isSupportVideo) {
        Intent intent = new Intent(ctx, WeexIFActivity.class);
        intent.putExtra(REQ_PARAM_METHOD, FUNC_SHOWALBUMVIEW);
        // maxNum arrives as text and any parse failure falls back to 9. For example, "5" gives 5,
        // and the empty string that YXAlbum sends for a missing key gives 9.
        try {
            intent.putExtra("maxNum", Integer.parseInt(maxNum));
        } catch (Throwable throwable) {
            intent.putExtra("maxNum", 9);
        }
        intent.putExtra("isSupportVideo", isSupportVideo);
        ctx.startActivity(intent);
    }

    /**
     * An item with an empty imagePath is treated as a video and read from videoPath; any other
     * item is treated as an image. Each entry gets filePath, a thumbnail saved to the cache
     * directory with its encoded form, fileType, fileName and fileSize.
     */
    public void returnShowAlbumView(List<AlbumImageItem> list) {
        JsonMap map = new JsonMap();
        try {
            JsonArray jsonArray = new JsonArray();
            // A null or empty list reports status "0" with no list key.
            if (null != list && list.size() > 0) {
                for (AlbumImageItem item : list) {
                    JsonMap item2 = new JsonMap();
                    File f = null;
                    if (TextUtils.isEmpty(item.imagePath)) {
                        f = new File(item.videoPath);
                        item2.put("filePath", item.videoPath);

                        Bitmap bitmap = ThumbnailUtil.createVideoThumbnail(item.videoPath, 3);
                        // A video thumbnail is optional: if none can be made, the entry simply
                        // lacks both thumbnail keys.
                        if (null != bitmap) {
                            String s = CacheDirUtil.saveBitmap(ctx, bitmap);
                            item2.put("thumbnailPath", s);
                            item2.put("thumbnail", BitmapUtil.encodeBitmap(bitmap));
                        }
                        item2.put("fileType", "video");

                        if (null != bitmap) {
                            // Recycled only after the cached file and the encoded copy have both
                            // been made from it.
                            bitmap.recycle();
                        }
                    } else {
                        f = new File(item.imagePath);
                        item2.put("filePath", item.imagePath);

                        Bitmap bitmap = ThumbnailUtil.createImageThumbnail(item.imagePath, 3, true);
                        String s = CacheDirUtil.saveBitmap(ctx, bitmap);
                        item2.put("thumbnailPath", s);
                        item2.put("thumbnail", BitmapUtil.encodeBitmap(bitmap));
                        item2.put("fileType", "image");

                        bitmap.recycle();
                    }
                    item2.put("fileName", f.getName());
                    // A missing file reports size 0 rather than failing.
                    item2.put("fileSize", f.exists() ? f.length() : 0);
                    jsonArray.add(item2);
                }

                // The list is attached only after every item has succeeded, so a failure partway
                // through leaves status "0" and no list.
                map.put("list", jsonArray);
                map.put("status", "1");
            } else {
                map.put("status", "0");
            }
        } catch (Throwable throwable) {
            Log.error("bbitmap", throwable.getLocalizedMessage());
            try {
                map.put("status", "0");
            } catch (JsonException e) {
                e.printStackTrace();
            }
        } finally {
            // Runs after success or failure, so a non-null listener receives exactly one map per
            // call whatever happened above.
            if (null != WeexIFListener) {
                try {
                    WeexIFListener.deal(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 调取相机
     *
     * @param type         要求生成的文件的类型 video image
     * @param videoMaxTime 视频最大长度
     */
    public void showCameraView(String type, String videoMaxTime) {
        Intent intent = new Intent(ctx, WeexIFActivity.class);
        intent.putExtra(REQ_PARAM_METHOD, FUNC_SHOWCAMERAVIEW);
        intent.putExtra("type", type);
        intent.putExtra("videoMaxTime", videoMaxTime);
        ctx.startActivity(intent);
    }

    /**
     * When the file name starts with "video" in any letter case, filePath points to a thumbnail
     * image of a recorded video, and the video path is derived from it. Otherwise filePath is the
     * image itself.
     */
    public void returnShowCameraView(String filePath, String thumbnailPath) {
        JsonMap map = new JsonMap();
        try {
            if (StringUtil2.isEmpty(filePath)) {
                map.put("status", "0");
            } else {
                File file = new File(filePath);
                if (file.getName().toLowerCase().startsWith("video")) {
                    Bitmap bitmap = ThumbnailUtil.createImageThumbnail(filePath, 3, true);
                    map.put("thumbnail", BitmapUtil.encodeBitmap(bitmap));
                    map.put("thumbnailPath", CacheDirUtil.saveBitmap(ctx, bitmap));

                    // Rewrites every occurrence of the two substrings, so /x/Thumbnail/video1.jpg
                    // becomes /x/Video/video1.mp4. The thumbnail above was built from the original
                    // path before this rewrite.
                    filePath = filePath.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                    File vFile = new File(filePath);
                    map.put("fileSize", vFile.exists() ? vFile.length() : 0);
                    map.put("filePath", filePath);
                    map.put("fileName", vFile.getName());
                    map.put("fileType", "video");

                    bitmap.recycle();
                } else {
                    Bitmap bitmap = ThumbnailUtil.createImageThumbnail(filePath, 3, true);
                    map.put("thumbnail", BitmapUtil.encodeBitmap(bitmap));
                    map.put("thumbnailPath", CacheDirUtil.saveBitmap(ctx, bitmap));

                    map.put("fileSize", file.exists() ? file.length() : 0);
                    map.put("filePath", filePath);
                    map.put("fileName", file.getName());
                    map.put("fileType", "image");

                    bitmap.recycle();
                }

                map.put("status", "1");
            }
        } catch (Throwable throwable) {
            try {
                map.put("status", "0");
            } catch (JsonException e) {
                e.printStackTrace();
            }
        } finally {
            if (null != WeexIFListener) {
                try {
                    WeexIFListener.deal(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 调用android文件选择界面
     */
    public void showSelectFileView() {
        Intent intent = new Intent(ctx, WeexIFActivity.class);
        intent.putExtra(REQ_PARAM_METHOD, FUNC_SHOWSELECTFILEVIEW);
        ctx.startActivity(intent);
    }

    /**
     * Reports only name, size and path for a chosen file; unlike the album and camera replies, it
     * produces no thumbnail.
     */
    public void returnShowSelectFileView(String filePath) {
        JsonMap map = new JsonMap();
        try {
            if (TextUtils.isEmpty(filePath)) {
                map.put("status", "0");
            } else {
                File file = new File(filePath);
                map.put("fileName", file.getName());
                map.put("fileSize", file.exists() ? file.length() : 0);
                map.put("filePath", filePath);
                map.put("status", "1");
            }
        } catch (Throwable throwable) {
            try {
                map.put("status", "0");
            } catch (JsonException e) {
                e.printStackTrace();
            }
        } finally {
            if (null != WeexIFListener) {
                try {
                    WeexIFListener.deal(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 异步获取客户编码后，回调加密后的用户信息
     */
    public void getUserInfo_Custom1(String params) {
        // Returns at once; the listener is called later from onPostExecute, which AsyncTask runs
        // on the main thread.
        new GetUserInfo_Custom1AsyncTask().execute(params);
    }

    /**
     * Callback for result maps. Implementers may throw JSONException, which every caller in this
     * class catches and prints.
     */
    public interface WeexIFListener {
        void deal(JsonMap map) throws JSONException;
    }

    /**
     * A non-static inner class, so onPostExecute can read the enclosing instance's listener field.
     */
    class GetUserInfo_Custom1AsyncTask extends AsyncTask<String, Integer, String> {
        String params;

        // 第二阶段 运行中
        @Override
        protected String doInBackground(String... parms) {
            // Only the first argument is kept; it is parsed later in onPostExecute.
            params = parms[0];

            AppStateUtil.setFlag(true);

            // Runs off the main thread; the value returned becomes the v argument of
            // onPostExecute.
            return MyApplication.getInstance().preferences.getCompanyId();
        }

        // 第三阶段 接受数据
        @Override
        protected void onPostExecute(String v) {
            // The caller's params JSON is the base object. Its own keys are kept, except mobile,
            // userId and custId, which the lines below overwrite.
            JsonMap json = JsonParams.parseObject(params);

            // 手机号码
            json.put("mobile", AccountData.getInstance().getBindphonenumber());
            // 用户UUID
            json.put("userId", AccountData.getInstance().getOnconUuid());
            // 客户编码
            json.put("custId", MyApplication.getInstance().preferences.getCompanyId());

            // Logged before encryption.
            WeexUtil.log(json.toJSONString(), "YXAccount.getUserInfo_Custom1.req2");

            JsonMap jsonMap2 = new JsonMap();
            // Serialises the merged object and encrypts it with AesUtil under
            // AppConstants.ENCRYPT_KEY. The listener receives only that encrypted string in
            // resStr, next to a fixed token value.
            jsonMap2.put("resStr", AesUtil.encrypt(json.toString(), AppConstants.ENCRYPT_KEY));
            jsonMap2.put("token", "YOUR_TOKEN_HERE");

            if (null != WeexIFListener) {
                try {
                    WeexIFListener.deal(jsonMap2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * No progress is ever published, so this stays empty.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }
}
