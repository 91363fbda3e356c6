package unnamed;

/**
 * Told (registered with MyApplication under "LISTENER_CONTACT_PHOTO_UPLOAD") when the user's new head picture is
 * uploaded; called on the main thread.
 */
public interface OnPhotoUploadListener {

    void onPhotoUploaded();
}
