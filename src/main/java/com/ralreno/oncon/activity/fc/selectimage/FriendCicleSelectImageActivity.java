package com.ralreno.oncon.activity.fc.selectimage;

import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumImageItem;
import unnamed.AlbumSelectionHolder;
import unnamed.ImageSelectionCache;

/**
 * The album, in its plainest form: the pictures under the camera and pictures folders, up to show_limit_num of
 * them checked; "完成" hands the checked ones on in AlbumSelectionHolder and answers RESULT_OK.
 */
public class FriendCicleSelectImageActivity extends BaseActivity {

    private final List<String> pictures = new ArrayList<String>();

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = Integer.parseInt(getIntent().hasExtra("show_limit_num")
                ? getIntent().getStringExtra("show_limit_num") : "9");
        find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        ImageSelectionCache.items.clear();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, pictures));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String path = pictures.get(position);
            if (!list.isItemChecked(position)) {
                ImageSelectionCache.items.remove(path);
            } else if (ImageSelectionCache.items.size() < limit) {
                ImageSelectionCache.items.add(path);
            } else {
                list.setItemChecked(position, false);
                toastToMessage(getString(R.string.select_limit, limit));
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText(R.string.confirm);
        done.setOnClickListener(v -> {
            AlbumSelectionHolder.selectedItems.clear();
            for (String path : ImageSelectionCache.items) {
                AlbumImageItem item = new AlbumImageItem();
                item.imagePath = path;
                AlbumSelectionHolder.selectedItems.add(item);
            }
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(done);
        setContentView(layout);
    }

    private void find(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                find(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                pictures.add(f.getPath());
            }
        }
    }
}
