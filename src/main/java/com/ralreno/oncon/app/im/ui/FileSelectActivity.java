/*
 * Lets the user browse external storage in a plain list and returns the chosen file's absolute
 * path. show() refills two parallel lists, the File objects and the adapter's labels, so a tapped
 * position picks the matching File. Tapping a folder (including "..") reopens the list there, and
 * tapping a file finishes the screen with RESULT_OK.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file picker: the folders and files of the external storage, a folder opens, "..", goes up; a file is
 * answered (RESULT_OK) with its path in the extra "path".
 */
public class FileSelectActivity extends BaseActivity {

    /**
     * Kept index-aligned with the adapter's labels; entry 0 is the parent folder whenever one
     * exists.
     */
    private final ArrayList<File> files = new ArrayList<File>();
    private ArrayAdapter<String> adapter;
    private File dir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = files.get(position);
                if (f.isDirectory()) {
                    show(f);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("path", f.getAbsolutePath()));
                    finish();
                }
            }
        });
        setContentView(list);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        dir = folder;
        setTitle(folder.getAbsolutePath());
        files.clear();
        adapter.clear();
        // The root has no parent, so it gets no ".." row.
        if (folder.getParentFile() != null) {
            files.add(folder.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null for a folder that cannot be read, which then shows only its ".."
        // row.
        File[] children = folder.listFiles();
        if (children != null) {
            // Sorted in File's path order; folder labels get a trailing "/".
            Arrays.sort(children);
            for (File f : children) {
                files.add(f);
                adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
    }
}
