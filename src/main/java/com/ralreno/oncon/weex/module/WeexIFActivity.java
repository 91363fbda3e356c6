/*
 * Starts the picker chosen by the method extra and ties each launch to its branch in
 * onActivityResult by request code: 200100 for the album, 10007 for the camera and 10008 for
 * files. Album and camera picks come back through static holders rather than the result intent.
 * The album holder is therefore reset before launch, and both holders are emptied after reading.
 * Every report shows a progress dialog and ends by finishing the activity on the UI thread.
 */
package com.ralreno.oncon.weex.module;

import android.content.Intent;
import android.os.Bundle;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.im.ui.FileSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.AlbumImageItem;
import unnamed.AlbumSelectionHolder;
import unnamed.CameraCaptureResult;
import unnamed.CameraOutputPath;
import unnamed.ImageSelectionCache;
import unnamed.MediaPicker;

/**
 * Short-lived activity. The "method" extra picks one of three pickers, the outcome is passed to
 * WeexIFInstance (or MediaPicker, its twin for web pages), and then the activity finishes.
 */
public class WeexIFActivity extends BaseActivity {

    /**
     * Compared with "1" when a camera photo returns; on a match the file is rewritten in place as
     * a thumbnail.
     */
    String rate;
    /**
     * Media type read from the intent and kept so that camera results can be reported with it.
     */
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_getphoto);

        String method = getIntent().getStringExtra("method");
        // Matching ignores case; any other value, or none, starts no picker and leaves this
        // activity open.
        if ("showAlbumView".equalsIgnoreCase(method)) {
            showAlbumView();
        } else if ("showCameraView".equalsIgnoreCase(method)) {
            showCameraView();
        } else if ("showSelectFileView".equalsIgnoreCase(method)) {
            showSelectFileView();
        }
    }

    public void showSelectFileView() {
        Intent intent = new Intent(this, FileSelectActivity.class);
        startActivityForResult(intent, 10008);
    }

    public void showCameraView() {
        Intent intent = new Intent(this, CameraIMActivity.class);
        intent.putExtra("willUpload", false);

        type = getIntent().getStringExtra("type");
        // Maps the type extra: image gives 257, video gives 258, and anything else, null included,
        // gives 259.
        intent.putExtra("type", "image".equalsIgnoreCase(type) ? 257 :
                ("video".equalsIgnoreCase(type) ? 258 : 259));

        startActivityForResult(intent, 10007);
    }

    public void showAlbumView() {
        // Defaults to 9 selectable items when maxNum is missing.
        int sizeLimit = getIntent().getIntExtra("maxNum", 9);
        String isSupportVideo = getIntent().getStringExtra("isSupportVideo");

        // Clears the shared selection state first so that items from an earlier pick are not
        // returned.
        AlbumSelectionHolder.reset();
        AlbumSelectionHolder.selectedItems.clear();
        AlbumSelectionHolder.currentAlbum = "";

        Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
        intent.putExtra("need_select", sizeLimit);
        intent.putExtra("channel", "jsapi_getphotofile");
        intent.putExtra("showCamera", false);
        // Video is offered unless isSupportVideo is exactly no, ignoring case; a missing extra
        // still shows it.
        intent.putExtra("showVideo", !"no".equalsIgnoreCase(isSupportVideo));
        startActivityForResult(intent, 200100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.debug("wtf", requestCode + "         " + resultCode + "          " + data);
        // On success, each branch reports through a helper that finishes the activity itself; on
        // cancel, the helpers report empty results.
        if (resultCode == RESULT_OK) {
            String path = null;
            if (requestCode == 1 || requestCode == 1001) {
                //照相返回
                path = CameraOutputPath.getPath();
                File file = new File(path);
                if (file != null && file.exists() && "1".equals(rate)) {
                    ThumbnailUtils.createImageThumbnail(path, path, 1, false);
                }
                if (file != null && !file.exists()) {
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
            } else if (requestCode == 3) {
                //图片编辑返回

            } else if (200100 == requestCode) {
                //相册返回
                List<AlbumImageItem> selectedImages = AlbumSelectionHolder.getSelectedItems();
                if (selectedImages != null && selectedImages.size() > 0) {
                    // The selection is copied because the shared lists are cleared right after the
                    // background report starts, and that thread still needs the items.
                    List<AlbumImageItem> newImages = new ArrayList<>();
                    newImages.addAll(selectedImages);
                    showAlbumViewResult(newImages);

                    ImageSelectionCache.items.clear();
                    AlbumSelectionHolder.selectedItems.clear();
                } else {
                    // With nothing chosen, null is reported synchronously through the two-argument
                    // overload.
                    showAlbumViewResult(null, "");
                }
            } else if (10007 == requestCode) {
                Set<String> paths = CameraCaptureResult.paths;
                if (paths != null && paths.size() > 0) {
                    // Only the first path the set yields is reported, and an empty or null set
                    // reports an empty string. The set is then nulled so that it cannot leak into
                    // the next capture.
                    showCameraViewResult(paths.iterator().next());
                } else {
                    showCameraViewResult("");
                }
                CameraCaptureResult.paths = null;
            } else if (10008 == requestCode) {
                String path2 = data.getStringExtra("path");
                showSelectFileViewResult(path2);
            }

            // Codes 1 and 2 hand the photo to ImageFilterActivity, whose return comes back as code
            // 3; for code 2, path is still null here.
            if (requestCode == 1 || requestCode == 2) {
                Intent intent = new Intent(this, ImageFilterActivity.class);
                intent.putExtra("image_path", path);
                startActivityForResult(intent, 3);
            }
        } else {
            if (10007 == requestCode) {
                showCameraViewResult("");
            } else if (200100 == requestCode) {
                showAlbumViewResult(null, "");
            } else if (10008 == requestCode) {
                showSelectFileViewResult("");
            }

            finish();
        }
    }

    /**
     * Reports on a worker thread to whichever listeners exist, since either may be absent, then
     * hides the dialog and finishes on the UI thread.
     */
    private void showAlbumViewResult(final List<AlbumImageItem> imageItems) {
        showProgressDialog(R.string.dealing_image, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WeexIFInstance.getInstance() != null) {
                    WeexIFInstance.getInstance().returnShowAlbumView(imageItems);
                }
                if (MediaPicker.getInstance() != null) {
                    MediaPicker.getInstance().collectMediaInfo(imageItems);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure while hiding the dialog is only printed, so finish still runs.
                        try {
                            hideProgressDialog();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Same reporting as the one-argument form, but run directly on the calling thread instead of a
     * worker.
     */
    private void showAlbumViewResult(final List<AlbumImageItem> imageItems, final String media) {
        showProgressDialog(R.string.dealing_image, false);
        if (WeexIFInstance.getInstance() != null) {
            WeexIFInstance.getInstance().returnShowAlbumView(imageItems);
        }
        if (MediaPicker.getInstance() != null) {
            MediaPicker.getInstance().collectMediaInfo(imageItems);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProgressDialog();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * The camera result is passed with the type field, so both listeners learn whether image,
     * video or another mode was requested.
     */
    private void showCameraViewResult(final String path) {
        showProgressDialog(R.string.dealing_image, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WeexIFInstance.getInstance() != null) {
                    WeexIFInstance.getInstance().returnShowCameraView(path, type);
                }
                if (MediaPicker.getInstance() != null) {
                    MediaPicker.getInstance().getMediaInfo(path, type);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideProgressDialog();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Synchronous form of the camera report, run on the calling thread.
     */
    private void showCameraViewResult(final String path, final String media) {
        showProgressDialog(R.string.dealing_image, false);
        if (WeexIFInstance.getInstance() != null) {
            WeexIFInstance.getInstance().returnShowCameraView(path, type);
        }
        if (MediaPicker.getInstance() != null) {
            MediaPicker.getInstance().getMediaInfo(path, type);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProgressDialog();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * File picks are reported with the path alone, and the dialog shows the same text used for
     * images.
     */
    private void showSelectFileViewResult(final String path) {
        showProgressDialog(R.string.dealing_image, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WeexIFInstance.getInstance() != null) {
                    WeexIFInstance.getInstance().returnShowSelectFileView(path);
                }
                if (MediaPicker.getInstance() != null) {
                    MediaPicker.getInstance().getFileInfo(path);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideProgressDialog();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
