/*
 * Builds an album list of file paths. It starts with media-store images, adds videos when
 * showVideo is set, each newest first, and then adds files found recursively under DCIM and
 * Pictures that aren't listed yet. Checks in the multiple-choice list are mirrored into
 * ImageSelectionCache.items, capped at limit. done turns those paths into AlbumImageItems in
 * AlbumSelectionHolder.selectedItems, marking paths in videos as video items. It then answers
 * RESULT_OK with the first path as the data URI. Both holders are shared static state for the
 * screen that reads the choice.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.AlbumImageItem;
import unnamed.AlbumSelectionHolder;
import unnamed.BroadcastHelper;
import unnamed.ImageSelectionCache;

/**
 * The album: the device's pictures, and its videos when showVideo (the media store's, newest first, then any others
 * under the camera and pictures folders), up to show_limit_num (else need_select) of them checked. "完成" (or the one
 * tap when one is wanted) answers RESULT_OK with the checked ones in AlbumSelectionHolder and the first one's file as
 * the result's data.
 */
public class FriendCicleSelectImageActivity extends BaseActivity {

    /**
     * Row paths in the order they are added; find skips paths already present, while the two
     * queries add theirs without checking.
     */
    private final ArrayList<String> paths = new ArrayList<String>();

    /**
     * Paths from the video query or ending in .mp4; done uses it to choose videoPath over
     * imagePath.
     */
    private final HashSet<String> videos = new HashSet<String>();

    private boolean showVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        // show_limit_num is read as a string and wins when present, and parseInt throws on a
        // non-number. Otherwise need_select is read as an int, with a default of 9.
        final int limit = getIntent().hasExtra("show_limit_num")
                ? Integer.parseInt(getIntent().getStringExtra("show_limit_num"))
                : getIntent().getIntExtra("need_select", 9);
        showVideo = getIntent().getBooleanExtra("showVideo", false);
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        if (showVideo) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
        find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // Cleared so that picks from an earlier visit don't count toward the limit or end up in
        // the result.
        ImageSelectionCache.items.clear();

        final ListView list = (ListView) findViewById(R.id.select_image_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // The list has already toggled the check before this listener runs, so an
                // unchecked row here means the user just removed it.
                if (!list.isItemChecked(position)) {
                    ImageSelectionCache.items.remove(path);
                } else if (ImageSelectionCache.items.size() < limit) {
                    ImageSelectionCache.items.add(path);
                    // When only one pick is allowed, the first check finishes at once without
                    // pressing done.
                    if (limit == 1) {
                        done();
                    }
                } else {
                    list.setItemChecked(position, false);
                    toastToMessage(getString(R.string.select_limit, limit));
                }
            }
        });
    }

    /** the media store's files at uri (videos when video), newest first */
    private void query(Uri uri, boolean video) {
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " desc");
        try {
            // A null cursor adds nothing; the closing helper below still gets called with it.
            while (c != null && c.moveToNext()) {
                paths.add(c.getString(0));
                if (video) {
                    videos.add(c.getString(0));
                }
            }
        } finally {
            BroadcastHelper.closeCursor(c);
        }
    }

    private void find(File dir) {
        // listFiles returns null for a missing or unreadable folder, which ends this branch
        // quietly.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Lower-cased so that names such as IMG.JPG still match the extensions below.
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                find(f);
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || showVideo && name.endsWith(".mp4")) && !paths.contains(f.getPath())) {
                paths.add(f.getPath());
                if (name.endsWith(".mp4")) {
                    videos.add(f.getPath());
                }
            }
        }
    }

    private void done() {
        AlbumSelectionHolder.selectedItems.clear();
        for (String path : ImageSelectionCache.items) {
            AlbumImageItem item = new AlbumImageItem();
            if (videos.contains(path)) {
                item.videoPath = path;
            } else {
                item.imagePath = path;
            }
            AlbumSelectionHolder.selectedItems.add(item);
        }
        Intent result = new Intent();
        // With nothing chosen the result carries no data, but it is still RESULT_OK with
        // selectedItems emptied.
        if (!ImageSelectionCache.items.isEmpty()) {
            result.setData(Uri.fromFile(new File(ImageSelectionCache.items.get(0))));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.common_title_TV_right) {
            done();
        }
    }
}
