/*
 * Passes the first taken or picked picture's path to GetPhotoFile; a cancelled pick passes an
 * empty string.
 */
package com.ralreno.oncon.app.getphoto;

import com.ralreno.core.util.js.GetPhotoFile;

import java.util.List;

/**
 * 取一张照片（相机或相册），把文件路径交给 GetPhotoFile
 */
public class GetPhotoFileActivity extends PhotoPickActivity {

    @Override
    void returnPhotos(List<String> paths) {
        GetPhotoFile.getInstance(this, null).returnPhoto(paths.isEmpty() ? "" : paths.get(0));
    }
}
