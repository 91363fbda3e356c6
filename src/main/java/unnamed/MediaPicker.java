/*
 * Starts a Weex-hosted activity to pick or capture media and returns file details as a JsonMap
 * through one ResultCallback. A static singleton keeps the Context and callback from the first
 * getInstance(context, listener) call until release() clears it. openAlbum and openCamera only
 * launch WeexIFActivity with a "method" extra. collectMediaInfo, getMediaInfo and getFileInfo
 * build a map whose "status" is "1" on success or "0" on empty input or any Throwable. They hand
 * that map to the callback from finally whenever one is set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralreno.oncon.weex.module.WeexIFActivity;
import com.ralreno.core.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class MediaPicker implements Serializable {
    /**
     * Shared by every caller, together with the Context it holds, until release() sets it back to
     * null.
     */
    private static MediaPicker instance;
    private ResultCallback listener;
    private Context context;

    /**
     * Once an instance exists, the arguments are ignored, so call release() first to change the
     * context or listener.
     */
    public static MediaPicker getInstance(Context context, ResultCallback listener) {
        if (instance == null) {
            instance = new MediaPicker(context, listener);
        }
        return instance;
    }

    public static MediaPicker getInstance() {
        return instance;
    }

    public static void release() {
        instance = null;
    }

    private MediaPicker(Context context, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void openAlbum(String maxNum, String isSupportVideo) {
        Intent intent = new Intent(context, WeexIFActivity.class);
        intent.putExtra("method", "showAlbumView");
        try {
            // Any string that fails to parse, null included, falls back to 9; "5" gives 5 and
            // "abc" gives 9.
            intent.putExtra("maxNum", Integer.parseInt(maxNum));
        } catch (Throwable e) {
            intent.putExtra("maxNum", 9);
        }
        intent.putExtra("isSupportVideo", isSupportVideo);
        context.startActivity(intent);
    }

    public void collectMediaInfo(List<AlbumImageItem> all) {
        JsonMap map = new JsonMap();
        try {
            JsonArray array = new JsonArray();
            // A null or empty list yields status "0" and no "list" key.
            if (all != null && all.size() > 0) {
                File file;
                for (AlbumImageItem item : all) {
                    JsonMap info = new JsonMap();
                    // An item with an empty imagePath is treated as a video and described from
                    // videoPath.
                    if (TextUtils.isEmpty(item.imagePath)) {
                        file = new File(item.videoPath);
                        info.putValue("filePath", item.videoPath);
                        Bitmap b = ThumbnailUtil.createVideoThumbnail(item.videoPath, 3);
                        // A missing video thumbnail just leaves out thumbnailPath and thumbnail.
                        // The bitmap is recycled only after it has been both saved and encoded.
                        if (b != null) {
                            info.putValue("thumbnailPath", CacheDirUtil.saveBitmap(context, b));
                            info.putValue("thumbnail", BitmapUtil.encodeBitmap(b));
                        }
                        info.putValue("fileType", "video");
                        if (b != null) {
                            b.recycle();
                        }
                    } else {
                        file = new File(item.imagePath);
                        info.putValue("filePath", item.imagePath);
                        Bitmap b = ThumbnailUtil.createImageThumbnail(item.imagePath, 3, true);
                        info.putValue("thumbnailPath", CacheDirUtil.saveBitmap(context, b));
                        info.putValue("thumbnail", BitmapUtil.encodeBitmap(b));
                        info.putValue("fileType", "image");
                        b.recycle();
                    }
                    // fileSize is 0 when the file does not exist.
                    info.putValue("fileName", file.getName());
                    info.putValue("fileSize", file.exists() ? file.length() : 0);
                    array.add(info);
                }
                // The list is added only after every item succeeds; a Throwable on any item skips
                // this and leaves status "0" with no list.
                map.putValue("list", array);
                map.putValue("status", "1");
            } else {
                map.putValue("status", "0");
            }
        } catch (Throwable e) {
            Log.e("bbitmap", e.getLocalizedMessage());
            try {
                map.putValue("status", "0");
            } catch (JsonException e1) {
                e1.printStackTrace();
            }
        } finally {
            // With no listener the result is dropped; a JSONException from the callback is only
            // printed.
            if (listener != null) {
                try {
                    listener.deal(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void openCamera(String type, String videoMaxTime) {
        Intent intent = new Intent(context, WeexIFActivity.class);
        intent.putExtra("method", "showCameraView");
        intent.putExtra("type", type);
        intent.putExtra("videoMaxTime", videoMaxTime);
        context.startActivity(intent);
    }

    public void getMediaInfo(String path, String type) {
        JsonMap map = new JsonMap();
        try {
            if (StringUtil2.isEmpty(path)) {
                map.putValue("status", "0");
            } else {
                File file = new File(path);
                // A file name starting with "video" (any case) marks a video's thumbnail image.
                // The video path is derived by text replacement of every match, so
                // "/cache/Thumbnail/video_1.jpg" becomes "/cache/Video/video_1.mp4".
                if (file.getName().toLowerCase().startsWith("video")) {
                    Bitmap b = ThumbnailUtil.createImageThumbnail(path, 3, true);
                    map.putValue("thumbnail", BitmapUtil.encodeBitmap(b));
                    map.putValue("thumbnailPath", CacheDirUtil.saveBitmap(context, b));
                    String filePath = path.replace(".jpg", ".mp4")
                            .replace("Thumbnail", "Video");
                    file = new File(filePath);
                    // Size, path and name describe the derived video file, while the thumbnail
                    // comes from the given image path.
                    map.putValue("fileSize", file.exists() ? file.length() : 0);
                    map.putValue("filePath", filePath);
                    map.putValue("fileName", file.getName());
                    map.putValue("fileType", "video");
                    b.recycle();
                } else {
                    Bitmap b = ThumbnailUtil.createImageThumbnail(path, 3, true);
                    map.putValue("thumbnail", BitmapUtil.encodeBitmap(b));
                    map.putValue("thumbnailPath", CacheDirUtil.saveBitmap(context, b));
                    map.putValue("fileSize", file.exists() ? file.length() : 0);
                    map.putValue("filePath", path);
                    map.putValue("fileName", file.getName());
                    map.putValue("fileType", "image");
                    b.recycle();
                }
                map.putValue("status", "1");
            }
        } catch (Throwable e) {
            try {
                map.putValue("status", "0");
            } catch (JsonException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (listener != null) {
                try {
                    listener.deal(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reports only name, size and path without reading the file; a missing file still gives status
     * "1" with fileSize 0.
     */
    public void getFileInfo(String path) {
        JsonMap map = new JsonMap();
        try {
            if (TextUtils.isEmpty(path)) {
                map.putValue("status", "0");
            } else {
                File file = new File(path);
                map.putValue("fileName", file.getName());
                map.putValue("fileSize", file.exists() ? file.length() : 0);
                map.putValue("filePath", path);
                map.putValue("status", "1");
            }
        } catch (Throwable e) {
            try {
                map.putValue("status", "0");
            } catch (JsonException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (listener != null) {
                try {
                    listener.deal(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * deal may throw JSONException, which every caller here catches and prints.
     */
    public interface ResultCallback {
        void deal(JsonMap map) throws JSONException;
    }
}
