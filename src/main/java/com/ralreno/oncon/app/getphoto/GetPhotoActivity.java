/*
 * Hands the first chosen picture's path to GetPhoto, or an empty string when none came back.
 */
package com.ralreno.oncon.app.getphoto;

import com.ralreno.core.util.js.GetPhoto;

import java.util.List;

/**
 * 取一张照片（相机或相册），交给 GetPhoto（压缩、base64）
 */
public class GetPhotoActivity extends PhotoPickActivity {

    @Override
    void returnPhotos(List<String> paths) {
        GetPhoto.getInstance(this, null).returnPhoto(paths.isEmpty() ? "" : paths.get(0));
    }
}
