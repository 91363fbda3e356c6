/*
 * Raises PhotoPickActivity's album limit from one picture to the caller's count and returns the
 * whole list of paths.
 */
package com.ralreno.oncon.app.getphoto;

import com.ralreno.core.util.js.GetMultiplePhotos;

import java.util.List;

/**
 * 在相册中选多张照片（至多 extra maxNum 张，缺省 9），交给 GetMultiplePhotos
 */
public class GetMultiplePhotosActivity extends PhotoPickActivity {

    @Override
    int limit() {
        String max = getIntent().getStringExtra("maxNum");
        // Only a positive whole number without a leading zero counts: "12" gives 12, while null,
        // "0", "05" or "abc" give 9.
        return max != null && max.matches("[1-9][0-9]*") ? Integer.parseInt(max) : 9;
    }

    @Override
    void returnPhotos(List<String> paths) {
        GetMultiplePhotos.getInstance(this, null).returnPhoto(paths);
    }
}
