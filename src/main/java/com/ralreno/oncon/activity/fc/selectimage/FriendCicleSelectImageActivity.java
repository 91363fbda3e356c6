package com.ralreno.oncon.activity.fc.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.BroadcastHelper;

/**
 * The album: the device's pictures, newest first; a tap answers RESULT_OK with the picture's file as the result's
 * data.
 */
public class FriendCicleSelectImageActivity extends BaseActivity {

    private final ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        try {
            while (c != null && c.moveToNext()) {
                paths.add(c.getString(0));
            }
        } finally {
            BroadcastHelper.closeCursor(c);
        }
        ListView list = (ListView) findViewById(R.id.select_image_list);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_mobile, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(paths.get(position)))));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
