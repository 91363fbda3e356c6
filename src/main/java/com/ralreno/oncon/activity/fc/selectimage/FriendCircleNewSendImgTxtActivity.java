/*
 * Builds its layout in code: a text box, then a 300-by-300 image for each item in
 * AlbumSelectionHolder. With isRecord, each image is decoded from the item's thumbnailPath and
 * followed by a length line built from its duration. Otherwise imagePath is decoded and no length
 * is shown.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.List;

import unnamed.AlbumImageItem;
import unnamed.AlbumSelectionHolder;

/**
 * The friend-circle post composer, in its plainest form: the picture, or the recorded video's first frame and
 * length (extra isRecord), handed on in AlbumSelectionHolder, under a box for the words.
 */
public class FriendCircleNewSendImgTxtActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isRecord = getIntent().getBooleanExtra("isRecord", false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText words = new EditText(this);
        words.setHint(R.string.fc_say_something);
        layout.addView(words);
        List<AlbumImageItem> items = AlbumSelectionHolder.getSelectedItems();
        for (AlbumImageItem item : items) {
            ImageView picture = new ImageView(this);
            // decodeFile returns null when the path is null or can't be decoded, leaving that
            // image view blank.
            picture.setImageBitmap(BitmapFactory.decodeFile(isRecord ? item.thumbnailPath : item.imagePath));
            // Both sizes are in pixels, not density-independent units.
            layout.addView(picture, new LinearLayout.LayoutParams(300, 300));
            if (isRecord) {
                TextView length = new TextView(this);
                length.setText(getString(R.string.fc_video_length, item.duration / 1000));
                layout.addView(length);
            }
        }
        setContentView(layout);
    }
}
