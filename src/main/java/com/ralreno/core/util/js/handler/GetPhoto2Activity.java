/*
 * Fetches one image for a page request. On first creation it opens either the in-app camera
 * (source "2") or the album picker and waits for the result. A background task then decodes the
 * chosen file, optionally stamps a watermark strip rendered from an overlay view, and saves full
 * and compressed copies. It hands a JSON result carrying the compressed image as Base64 to the
 * listener and then finishes. The listener is a static field set by startActivity, so a second
 * start before the first completes replaces the first listener.
 */
package com.ralreno.core.util.js.handler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.WaterMarkLayout;
import com.ralreno.camera.CameraIMActivity;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlbumImageItem;
import unnamed.AlbumSelectionHolder;
import unnamed.BitmapUtils;
import unnamed.CameraCallRequest;
import unnamed.CameraCaptureResult;
import unnamed.ImageSelectionCache;
import unnamed.LocationListener;
import unnamed.LocationManager2;
import unnamed.LocationResult;
import unnamed.StringUtil;

public class GetPhoto2Activity extends BaseActivity {

    CameraCallRequest callCameraReq;
    /**
     * Held statically, not in the Intent; startActivity sets it and onPostExecute calls it once
     * and then clears it.
     */
    private static JSHandlerListener jsHandlerListener;
    LocationListener locListener;
    WaterMarkLayout waterMarkLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_getphoto);

        //addView waterMarkLayout
        waterMarkLayout = new WaterMarkLayout(this);
        FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        waterMarkLayout.setLayoutParams(rllp);
        // INVISIBLE rather than GONE keeps the overlay in layout, so it has a size when the task
        // later renders it to a bitmap.
        waterMarkLayout.setVisibility(View.INVISIBLE);
        ((ViewGroup)findViewById(R.id.topLayout)).addView(waterMarkLayout);

        // Set by startActivity and read throughout the activity and its task.
        callCameraReq = (CameraCallRequest) getIntent().getSerializableExtra("callCameraReq");

        if (savedInstanceState != null) {
            // Re-created: the camera or picker started before is still open and answers here.
        } else if ("2".equals(callCameraReq.source)) {
            Intent i = new Intent(this, CameraIMActivity.class);
            i.putExtra("callCameraReq", callCameraReq);
            // Request code 200102 marks the camera path in onActivityResult; 200100 below marks
            // the album path.
            startActivityForResult(i, 200102);
        } else {
            // Clears the shared album selection before the picker opens, so onActivityResult sees
            // only what this pick selected.
            AlbumSelectionHolder.reset();
            AlbumSelectionHolder.selectedItems.clear();
            AlbumSelectionHolder.currentAlbum = "";

            Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
            // Picker allows one image with video off; its camera entry is hidden when source is
            // "1" and shown for any other source.
            intent.putExtra("need_select", 1);
            intent.putExtra("show_limit_num", "1");
            intent.putExtra("channel", "jsapi_getphoto");
            intent.putExtra("showCamera", !"1".equals(callCameraReq.source));
            intent.putExtra("showVideo", false);
            intent.putExtra("callCameraReq", callCameraReq);

            startActivityForResult(intent, 200100);
        }

        // Location updates are registered only when the position stamp is wanted; each fix changes
        // the overlay's text only if the normalized address differs. onDestroy removes the
        // listener under the same condition.
        if (callCameraReq.showPosition) {
            locListener = new LocationListener() {
                @Override
                public void locFinish(LocationResult result) {
                    String str = StringUtil.normalize(result.getAddress());
                    if (!str.equals(StringUtil.normalize(waterMarkLayout.getLocation()))) {
                        waterMarkLayout.setLocation(str);
                    }
                }
            };
            LocationManager2.getInstance().addListener(null, locListener);
        }
        waterMarkLayout.a(callCameraReq.showWatermark, callCameraReq.showTime, callCameraReq.showPosition);

        waterMarkLayout.setWatermark(R.drawable.ic_camera_watermark);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        waterMarkLayout.a();

        if (callCameraReq.showPosition) {
            LocationManager2.getInstance().removeListener(locListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts empty, so a cancelled or failed pick still runs the task, which then reports
        // status "0".
        String localPath = "";
        if (resultCode == RESULT_OK) {
            if (200100 == requestCode) {//相册
                // Only the first selected item is used, and only if its file exists; the shared
                // selection lists are cleared afterwards either way.
                List<AlbumImageItem> selectedItems=AlbumSelectionHolder.getSelectedItems();
                if(selectedItems!=null&&selectedItems.size()>0) {
                    AlbumImageItem item = selectedItems.get(0);
                    if (item != null && !TextUtils.isEmpty(item.imagePath)
                            && new File(item.imagePath).exists())
                        localPath = item.imagePath;
                }
                ImageSelectionCache.items.clear();
                AlbumSelectionHolder.selectedItems.clear();
            } else if (200102 == requestCode) {//相机
                // The camera leaves its output in a static list; only the first path is taken, and
                // the list is nulled so a later request does not reuse it.
                if (null != CameraCaptureResult.paths && CameraCaptureResult.paths.size() > 0) {
                    for (String path : CameraCaptureResult.paths) {
                        localPath = path;
                        break;
                    }
                }
                CameraCaptureResult.paths = null;
            }
        }
        showResult(localPath);
    }

    private void showResult(String localPath) {
        GetPhoto2Task task = new GetPhoto2Task();
        task.execute(localPath);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Entry point used by the handler: stores the listener statically and starts the activity with
     * the request as a Serializable extra.
     */
    public static void startActivity(Context context, CameraCallRequest callCameraReq, JSHandlerListener jsHandlerListener) {
        GetPhoto2Activity.jsHandlerListener = jsHandlerListener;
        Intent i = new Intent(context, GetPhoto2Activity.class);
        i.putExtra("callCameraReq", callCameraReq);
        context.startActivity(i);
    }

    /**
     * AsyncTask: image work runs in doInBackground off the main thread, while the overlay snapshot
     * and the listener call happen in onPreExecute and onPostExecute on the main thread.
     */
    class GetPhoto2Task extends AsyncTask<String,Integer,JSONObject>{
        /**
         * Overlay snapshot taken before the background work and recycled in onPostExecute.
         */
        Bitmap watermarkb = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.wait, true);

            // The overlay is rendered only if at least one of the three stamps is requested;
            // otherwise no watermark is drawn.
            if (callCameraReq.showPosition || callCameraReq.showTime || callCameraReq.showWatermark) {
                watermarkb = convertViewToBitmap(waterMarkLayout);
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject resJson = new JSONObject();
            String localPath;
            Bitmap bmp = null;
            Bitmap watermarkTarget=null;
            try {
                localPath = params[0];

                // An empty path from a cancelled or missing pick gives status "0" with empty
                // fields, not an exception.
                if(TextUtils.isEmpty(localPath)){
                    resJson.put("status", "0");
                    resJson.put("imageType", "");
                    resJson.put("imagePath", "");
                    resJson.put("image", "");
                }else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads the MIME type without loading pixels; e.g.
                    // "image/jpeg" becomes imageType "jpeg" below. If no type can be read, the
                    // substring call throws and the outer catch returns status "0".
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(localPath, options);
                    String type = options.outMimeType;

                    // rate "0" passes true to decodeBitmap; the handler defaults rate to "1" when
                    // the page omits it.
                    bmp = BitmapUtils.decodeBitmap(localPath, "0".equals(callCameraReq.rate));

                    Bitmap target=bmp;
                    if (watermarkb != null) {
                        target = addWatermark(target, watermarkb);
                        watermarkTarget=target;
                    }

                    // Both copies go under a folder named after the package on external storage,
                    // named by the current time in milliseconds, e.g. .../img_/12345.png and
                    // .../mini_/12346.png.
                    String pathFile1 = Environment.getExternalStorageDirectory() + File.separator + getPackageName()
                            + File.separator + "oncon";
                    String path = pathFile1 + File.separator + "img_";
                    String fullPath = path + File.separator + System
                            .currentTimeMillis() + ".png";
                    BitmapUtils.saveBitmap(fullPath, target);

                    //create min bmp file
                    String path_1 = pathFile1 + File.separator + "mini_";
                    String miniPath = path_1 + File.separator + System
                            .currentTimeMillis() + ".png";
                    File temp_1 = new File(miniPath);
                    // Only the compressed copy is encoded for the page; imagePath reports the
                    // original picked file, not either saved copy.
                    ThumbnailUtils.createCompress(GetPhoto2Activity.this, new File(fullPath), temp_1);

                    String resultstr = "";
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(miniPath);
                        // The whole compressed file is read into memory and encoded with NO_WRAP,
                        // so the Base64 text has no line breaks. A read failure is only logged,
                        // leaving image empty while status is still "1".
                        byte[] buffer = new byte[(int) new File(miniPath).length()];
                        inputStream.read(buffer);
                        inputStream.close();
                        resultstr = new String(Base64.encode(buffer, Base64.NO_WRAP));
                    } catch (Throwable err) {
                        Log.error(err);
                    } finally {
                        if (null != inputStream) {
                            try {
                                inputStream.close();
                            } catch (Throwable err) {
                                Log.error(err);
                            }
                        }
                    }
                    resJson.put("status", "1");
                    resJson.put("imageType", type.substring(type.indexOf("/")+1));
                    resJson.put("imagePath", localPath);
                    resJson.put("image", resultstr);
                }
            } catch (Throwable e) {
                // Catching Throwable also covers errors such as running out of memory while
                // decoding; the reply then has status "0", and keys set before the failure may
                // remain.
                try {
                    resJson.put("status", "0");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Log.error(e);
            }finally {
                // The decoded and watermarked bitmaps are recycled here; the overlay snapshot is
                // kept until onPostExecute.
                if(bmp!=null) {
                    bmp.recycle();
                }
                if(watermarkTarget!=null){
                    watermarkTarget.recycle();
                }
            }
            return resJson;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The listener is called at most once and then cleared; if it is already null the
            // result is dropped, but the activity still finishes.
            if(jsHandlerListener!=null){
                jsHandlerListener.dealed(result);
                jsHandlerListener = null;
            }
            if (watermarkb != null) {
                watermarkb.recycle();
                watermarkb = null;
            }
            hideProgressDialog();
            finish();
        }

        /**
         * Draws the photo onto a new ARGB_8888 bitmap of the same size, then draws the overlay
         * snapshot across the top; returns null when the photo failed to decode.
         */
        private Bitmap addWatermark(Bitmap bmp, Bitmap watermarkb) {
            if (bmp == null) {
                return null;
            }
            Bitmap watermark = null;
            int w = bmp.getWidth();
            int h = bmp.getHeight();

            watermark = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(watermark);
            cv.drawBitmap(bmp, 0, 0, null);

            Rect rectF = new Rect(0, 0, watermarkb.getWidth(), watermarkb.getHeight());
            // Scales the snapshot to the photo's full width while keeping its aspect ratio: a
            // 1080x200 snapshot on a 3000-wide photo is drawn 3000x555 (600000/1080 truncated).
            int bh = (int) ((float) w * watermarkb.getHeight() / watermarkb.getWidth());
            cv.drawBitmap(watermarkb, rectF, new Rect(0, 0, w, bh), null);
            cv.save();
            cv.restore();
            return watermark;
        }

        /**
         * Enables and builds the view's drawing cache with auto-scaling and returns that cached
         * bitmap.
         */
        private Bitmap convertViewToBitmap(View view) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            return view.getDrawingCache();
        }
    }
}
