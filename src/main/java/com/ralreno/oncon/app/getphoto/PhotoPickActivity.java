/*
 * Starts the camera or the album screen once, gathers the paths it left in shared holders, and
 * hands them to the subclass's returnPhotos before finishing. Subclasses set the album limit and
 * where the paths go; the files travel through AlbumSelectionHolder and CameraCaptureResult, not
 * through the result intent.
 */
package com.ralreno.oncon.app.getphoto;

import android.content.Intent;
import android.os.Bundle;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumImageItem;
import unnamed.AlbumSelectionHolder;
import unnamed.CameraCaptureResult;

/**
 * The screen behind a page's picture request: extra source "2" takes a photo (CameraIMActivity), any other picks up
 * to limit() pictures in the album (FriendCicleSelectImageActivity); the files (none when cancelled) go to
 * returnPhotos and the screen ends.
 */
public abstract class PhotoPickActivity extends BaseActivity {

    /**
     * The request codes tell the two results apart in onActivityResult.
     */
    static final int REQ_ALBUM = 200100;
    static final int REQ_CAMERA = 200102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_plugin_auth);
        // A recreated screen has already launched the picker, so it waits for that result instead
        // of starting a second one.
        if (savedInstanceState != null) {
            return;
        }
        if ("2".equals(getIntent().getStringExtra("source"))) {
            startActivityForResult(new Intent(this, CameraIMActivity.class).putExtra("type", 257), REQ_CAMERA);
        } else {
            // Cleared first so pictures left selected by an earlier pick are not returned with
            // this one.
            AlbumSelectionHolder.reset();
            startActivityForResult(new Intent(this, FriendCicleSelectImageActivity.class)
                    .putExtra("need_select", 1).putExtra("show_limit_num", String.valueOf(limit()))
                    .putExtra("showVideo", false), REQ_ALBUM);
        }
    }

    /** how many pictures the album lets be picked */
    int limit() {
        return 1;
    }

    abstract void returnPhotos(List<String> paths);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, a cancel or a camera with no paths, leaves the list empty;
        // returnPhotos still runs on every result.
        List<String> paths = new ArrayList<String>();
        if (resultCode == RESULT_OK && requestCode == REQ_ALBUM) {
            for (AlbumImageItem item : AlbumSelectionHolder.getSelectedItems()) {
                paths.add(item.imagePath);
            }
            // Both holders are cleared after use so a later result cannot return the same files
            // again.
            AlbumSelectionHolder.reset();
        } else if (resultCode == RESULT_OK && requestCode == REQ_CAMERA && CameraCaptureResult.paths != null) {
            paths.addAll(CameraCaptureResult.paths);
            CameraCaptureResult.paths = null;
        }
        returnPhotos(paths);
        finish();
    }
}
