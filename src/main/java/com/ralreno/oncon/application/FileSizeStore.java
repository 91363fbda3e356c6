package com.ralreno.oncon.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sizes of the attachments being downloaded, by attachment id (one preferences file), so that a resumed
 * download skips the size request.
 */
public class FileSizeStore {

    private final SharedPreferences sp;

    public FileSizeStore(Context context) {
        sp = context.getSharedPreferences("file_sizes", Context.MODE_PRIVATE);
    }

    /** the stored size, 0 when none is stored */
    public long getFileSize(String id) {
        return sp.getLong(id, 0);
    }

    public void saveFileSize(String id, long size) {
        sp.edit().putLong(id, size).apply();
    }
}
