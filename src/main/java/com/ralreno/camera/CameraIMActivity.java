/*
 * Runs a full-screen portrait camera screen that takes a photo or records a video and sends the
 * result to one of three places. onCreate builds a CameraCallRequest from the intent extras, sets
 * up the JCameraView and installs the listeners. onCapture and onRecord then either pass the media
 * to the friend-circle send screen, or return it to a JavaScript caller (uploading it first
 * through sendFile when willUpload is set). Otherwise they store the path in the static
 * CameraCaptureResult.paths and finish with RESULT_OK. When position display is on, a location
 * listener keeps the camera view's address up to date between onCreate and onDestroy.
 */
package com.ralreno.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.GetVideo;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.api.core.util.fastdfs.FastData;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CameraCallRequest;
import unnamed.CameraCaptureResult;
import unnamed.AppConstants;
import unnamed.StringUtil;
import unnamed.AlbumSelectionHolder;
import unnamed.AlbumImageItem;
import unnamed.LocationManager2;
import unnamed.LocationListener;
import unnamed.LocationResult;
import unnamed.AppConstants2;
import unnamed.ApiRequester;
import unnamed.CameraErrorListener;
import unnamed.CameraCaptureListener;
import unnamed.CacheDirUtil;

public class CameraIMActivity extends BaseActivity {

    /**
     * Settings for this launch, taken from the serialized "callCameraReq" extra or a fresh
     * default, after which any single extras that are present override its fields.
     */
    private CameraCallRequest callRequest;

    private JCameraView cameraView;
    private RelativeLayout cameraLayout;
    private TextView titleView;
    private ImageView logoView;
    LocationListener locationListener;

    /**
     * Download URL of the uploaded video; the upload thread in sendFile writes it, and the finish
     * listener reads it to answer the JavaScript caller.
     */
    private String uploadedVideoUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.camera_im);

        // The serialized request is read first so the single extras below can override it; an
        // absent extra leaves the request's own value, so the defaults given to getIntExtra and
        // getBooleanExtra are never used.
        if (getIntent().hasExtra("callCameraReq")) {
            callRequest = (CameraCallRequest) getIntent().getSerializableExtra("callCameraReq");
        } else {
            callRequest = new CameraCallRequest();
        }

        if (getIntent().hasExtra("type")) {
            callRequest.type = getIntent().getIntExtra("type", 259);
        }

        if (getIntent().hasExtra("isJs")) {
            callRequest.isJs = getIntent().getBooleanExtra("isJs", false);
        }

        if (getIntent().hasExtra("willUpload")) {
            callRequest.willUpload = getIntent().getBooleanExtra("willUpload", true);
        }

        if (getIntent().hasExtra("isFC")) {
            callRequest.isFC = getIntent().getBooleanExtra("isFC", false);
        }

        if (getIntent().hasExtra("fromViewName")) {
            callRequest.fromViewName = getIntent().getStringExtra("fromViewName");
        }

        cameraLayout = (RelativeLayout) findViewById(R.id.rl_camera);
        titleView = (TextView) findViewById(R.id.title);
        logoView = (ImageView) findViewById(R.id.imageView);

        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        cameraView.setSaveVideoPath(CacheDirUtil.getDir(this, 3));

        // Only for one specific application package, a minimum record time of 4000 ms is set and
        // the title and logo are shown; any other package hides both views.
        if (MyApplication.getInstance().getPackageName().equals("com.ralreno.cqyiqi")) {
            cameraView.setMinRecordTime(4000L);
            titleView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
        }

        // The request type sets the camera features and also picks the tip text: 257 gives
        // camera_tip2, 258 gives camera_tip3, and any other value gives camera_tip.
        cameraView.setFeatures(callRequest.type);
        cameraView.setTip(getString(
                callRequest.type == 257 ?
                        R.string.camera_tip2 : (callRequest.type == 258 ? R.string.camera_tip3 : R.string.camera_tip)));
        cameraView.setMediaQuality(1600000);
        // Leaving after an error closes the screen with RESULT_OK; a JavaScript caller first gets
        // an empty string through the same channel a real result would use, upload or local.
        cameraView.setErrorLisenter(new CameraErrorListener() {
            @Override
            public void onExit() {
                if (callRequest.isJs) {
                    if (callRequest.willUpload) {
                        GetVideo.getInstance(CameraIMActivity.this, null).returnVideo("");
                    } else {
                        GetVideo.getInstance(CameraIMActivity.this, null).returnVideoLocal("");
                    }
                }

                setResult(RESULT_OK);
                finish();
            }
            
            @Override
            public void onNoAudioPermission() {
                Toast.makeText(CameraIMActivity.this, "给点录音权限可以?", Toast.LENGTH_SHORT).show();
            }
        });

        //JCameraView监听
        cameraView.setJCameraLisenter(new CameraCaptureListener() {

            @Override
            public void onCapture(Bitmap bitmap) {
                // The bitmap is saved to the cache first, so both routes below deal only with a
                // file path.
                String path = CacheDirUtil.saveBitmap(CameraIMActivity.this, bitmap);
                // For the friend circle the image travels through AlbumSelectionHolder, not the
                // intent, and isRecord false marks it as a photo; this screen then finishes
                // without setting a result.
                if (callRequest.isFC) {
                    Intent intent = new Intent(CameraIMActivity.this, FriendCircleNewSendImgTxtActivity.class);
                    AlbumImageItem item = new AlbumImageItem();
                    item.sendFlag = true;
                    item.imagePath = path;
                    AlbumSelectionHolder.saveSelection(item);
                    intent.putExtra("isRecord", false);
                    startActivity(intent);
                    finish();

                } else {

                    // Only fromViewName goes in the result intent, so the caller must read the
                    // photo path from the static CameraCaptureResult.paths.
                    Set<String> set = new HashSet<>();
                    set.add(path);
                    CameraCaptureResult.paths = set;
                    Intent intent = new Intent();
                    intent.putExtra("fromViewName", callRequest.fromViewName);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }

            @Override
            public void onRecord(String url, Bitmap firstFrame, long time) {

                File file = new File(url);
                // The first frame is saved as a thumbnail named after the video file. The video
                // path is later rebuilt from it by swapping "Thumbnail" for "Video" and ".jpg" for
                // ".mp4", so X/Thumbnail/v1.jpg maps to X/Video/v1.mp4.
                String tempPath = CacheDirUtil.saveBitmap(CameraIMActivity.this, file.getName(), firstFrame);

                if (callRequest.isFC) {

                    Intent intent = new Intent(CameraIMActivity.this, FriendCircleNewSendImgTxtActivity.class);
                    AlbumImageItem item = new AlbumImageItem();
                    item.sendFlag = true;
                    // Same swap as in sendFile and the local JavaScript route, so the send screen
                    // gets the recorded file next to its thumbnail.
                    item.videoPath = tempPath.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                    item.thumbnailPath = tempPath;
                    item.duration = time;
                    AlbumSelectionHolder.saveSelection(item);
                    intent.putExtra("isRecord", true);
                    startActivity(intent);
                    finish();

                } else {
                    Set<String> set = new HashSet<>();
                    set.add(tempPath);
                    CameraCaptureResult.paths = set;

                    // The set holds exactly one path, so the loop leaves midPath equal to it; the
                    // static field is then cleared, so the JavaScript route leaves no path behind
                    // for other readers.
                    if (callRequest.isJs) {

                        String midPath = "";
                        for (String item : CameraCaptureResult.paths) {
                            midPath = item;
                            Log.debug(AppConstants.LOG_TAG, "set--" + midPath);
                        }
                        CameraCaptureResult.paths = null;

                        if (callRequest.willUpload) {
                            // The dialog cannot be cancelled, so the user waits until the upload
                            // listener hides it.
                            showProgressDialog(R.string.wait, false);
                            // The listener runs on the upload thread. A successful upload returns
                            // the URL to the JavaScript caller, a failed one returns an empty
                            // string. Either way the screen closes.
                            sendFile(midPath,
                                    new SIXmppMessage.OnSendFileFinishListener() {
                                        @Override
                                        public void onSendFileFinish(boolean success) {
                                            if (success) {
                                                GetVideo.getInstance(CameraIMActivity.this, null).returnVideo(uploadedVideoUrl);
                                                hideProgressDialog();
                                                finish();
                                            } else {
                                                GetVideo.getInstance(CameraIMActivity.this, null).returnVideo("");
                                                hideProgressDialog();
                                                finish();
                                            }
                                        }
                                    });

                        } else {
                            // Without upload the caller gets the local video path, made from the
                            // thumbnail path by the same swap; a path lacking "Thumbnail" or
                            // ".jpg" is returned as is, and an empty one stays empty.
                            String localPath = midPath;
                            if (!TextUtils.isEmpty(localPath) && localPath.indexOf("Thumbnail") != -1
                                    && localPath.indexOf(".jpg") != -1) {
                                localPath = localPath.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                            }
                            GetVideo.getInstance(CameraIMActivity.this, null).returnVideoLocal(localPath);
                            finish();
                        }

                    } else {
                        // Outside JavaScript the thumbnail path stays in CameraCaptureResult.paths
                        // for the caller to read after RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("fromViewName", callRequest.fromViewName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

            }

            // Same handling as the error listener's onExit, so user exit and error exit look the
            // same to every kind of caller.
            @Override
            public void onExit() {

                if (callRequest.isJs) {

                    if (callRequest.willUpload) {
                        GetVideo.getInstance(CameraIMActivity.this, null).returnVideo("");
                    } else {
                        GetVideo.getInstance(CameraIMActivity.this, null).returnVideoLocal("");
                    }
                }

                setResult(RESULT_OK);
                finish();
            }
        });

        cameraView.a(callRequest.showWatermark, callRequest.showTime, callRequest.showPosition);
        cameraView.setWaterMark(R.drawable.ic_camera_watermark);

        if (callRequest.showPosition) {
            locationListener = new LocationListener() {
                @Override
                public void locFinish(LocationResult result) {
                    // Both addresses are normalized before they are compared, so the stored
                    // location is rewritten only when the normalized text actually differs.
                    String address = StringUtil.normalize(result.getAddress());
                    if (!address.equals(StringUtil.normalize(CameraIMActivity.this.cameraView.a_4.getLocation()))) {
                        CameraIMActivity.this.cameraView.a_4.setLocation(address);
                    }
                }
            };
            // This registration is undone in onDestroy under the same showPosition check, so the
            // listener is never left attached.
            LocationManager2.getInstance().addListener(null, locationListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From API 19 on, sticky immersive flags hide both the status bar and the navigation bar;
        // earlier versions only hide the status bar. Doing this in onStart reapplies it each time
        // the screen becomes visible again.
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.c();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.d();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.e();
        if (callRequest.showPosition) {
            LocationManager2.getInstance().removeListener(locationListener);
        }
    }

    // Uploads the recorded video (or a scaled-down copy of an image) in the background
    // and reports through the listener whether a video URL was obtained.
    public void sendFile(final String filePath, final SIXmppMessage.OnSendFileFinishListener listener) {

        // The upload runs on a new thread, so the listener is also called on that thread and not
        // on the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {


                List<FastData> fastDatas = new ArrayList<FastData>();
                FastData temp = null;

                // An empty path leaves temp null and the list empty, so nothing is uploaded and
                // the outcome rests only on uploadedVideoUrl's current value.
                if (!TextUtils.isEmpty(filePath)) {
                    String localPath = filePath;
                    // A path containing both "Thumbnail" and ".jpg" stands for a recorded video,
                    // so the mapped video file is uploaded as VODIO_TYPE; any other path is
                    // uploaded as an image.
                    if (!TextUtils.isEmpty(localPath) && localPath.indexOf("Thumbnail") != -1 && localPath.indexOf(".jpg") != -1) {
                        temp = new FastData();
                        temp.localfilePath = localPath.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                        temp.fileType = FastData.VODIO_TYPE;
                    } else {
                        temp = new FastData();
                        temp.localfilePath = filePath;
                        temp.fileType = FastData.IMAGE_TYPE;
                    }
                }

                if (temp != null) {
                    fastDatas.add(temp);
                }

                if (fastDatas.size() > 0) {
                    for (int i = 0; i < fastDatas.size(); i++) {
                        if (TextUtils.isEmpty(fastDatas.get(i).localfilePath)) {
                            continue;
                        }
                        temp = fastDatas.get(i);
                        // A new HTTP upload client is created for each entry in the list.
                        Fastdfs fastdfs = FastdfsFactory.create(CameraIMActivity.this, FastdfsFactory.NetworkType.HTTP);
                        File biggerFile = null;
                        if (temp.fileType == FastData.IMAGE_TYPE
                                || temp.fileType == FastData.SCAN_TYPE) {

                            // Images are uploaded as a shrunk copy whose name flattens the full
                            // path: /sdcard/a.jpg becomes imageDir + "mini_@@@sdcard@@@a.jpg". An
                            // existing copy is reused, and if no copy can be made the original
                            // file is uploaded instead.
                            String middlePath = AppConstants2.imageDir + "mini_" + temp.localfilePath.replace("/", "@@@");
                            File file = new File(middlePath);
                            if (!file.exists()) {
                                ThumbnailUtils.createImageThumbnail(middlePath, temp.localfilePath, 1, false);
                            }
                            biggerFile = new File(middlePath);
                            if (biggerFile != null && biggerFile.exists()) {
                                temp.localfilePath = middlePath;
                            }
                        }
                        String url = fastdfs.uploadFile(temp.localfilePath);
                        // A returned value counts as uploaded only if it is non-empty and longer
                        // than 12 characters. Only a video result becomes a download URL; after a
                        // successful upload the shrunk image copy is deleted.
                        if (!TextUtils.isEmpty(url) && url.length() > 12) {
                            if (temp.fileType == FastData.VODIO_TYPE) {
                                uploadedVideoUrl = ApiRequester.buildDownloadUrl(url);
                            }
                            if (biggerFile != null && biggerFile.exists()) {
                                biggerFile.delete();
                            }
                        }
                    }
                }

                // Success is judged only by uploadedVideoUrl, which only the video branch sets.
                if (!TextUtils.isEmpty(uploadedVideoUrl)) {
                    if (listener != null) {
                        listener.onSendFileFinish(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onSendFileFinish(false);
                    }
                }
            }
        }).start();

    }


    @Override
    public void onBackPressed() {

        // Back is handled like exit: a JavaScript caller gets an empty result on its upload or
        // local channel before the default back handling closes the screen.
        if (callRequest.isJs) {

            if (callRequest.willUpload) {
                GetVideo.getInstance(CameraIMActivity.this, null).returnVideo("");
            } else {
                GetVideo.getInstance(CameraIMActivity.this, null).returnVideoLocal("");
            }
        }

        super.onBackPressed();
    }
}
