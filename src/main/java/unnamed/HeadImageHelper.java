package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a picked, taken or cropped picture the user's head picture: scales it to at most 600 x 600, uploads it to the
 * file server and makes it the user's head at the server; then keeps it in the head store (LoginManager.
 * getAvatarFile, under the user's mobile and name), shows it and tells the listeners registered under
 * "LISTENER_CONTACT_PHOTO_UPLOAD" (OnPhotoUploadListener). A failure is shown and leaves the old head.
 */
public class HeadImageHelper {

    private static final int MAX_SIZE = 600;

    private final Activity activity;

    private HeadImageHelper(Activity activity) {
        this.activity = activity;
    }

    /** a helper for the activity's results */
    public static HeadImageHelper getInstance(Activity activity) {
        return new HeadImageHelper(activity);
    }

    /**
     * the picture at data's address (a picker's or the crop screen's result), else bitmap; requestCode is the
     * request that brought it
     */
    public void handleResult(int requestCode, Bitmap bitmap, Intent data, final ImageView target) {
        Uri uri = data == null ? null : data.getData();
        Bitmap picture = uri != null ? decode(uri) : bitmap;
        if (picture == null) {
            Log.info(AppConstants.LOG_TAG, "no head picture in the result of " + requestCode);
            return;
        }
        float scale = Math.min(1, (float) MAX_SIZE / Math.max(picture.getWidth(), picture.getHeight()));
        if (scale < 1) {
            picture = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                    Math.max(1, Math.round(picture.getHeight() * scale)), true);
        }
        final Bitmap head = picture;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = upload(head);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            Toast.makeText(activity, R.string.head_upload_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        target.setImageBitmap(head);
                        Toast.makeText(activity, R.string.head_upload_success, Toast.LENGTH_SHORT).show();
                        for (OnPhotoUploadListener l : MyApplication.getInstance()
                                .<OnPhotoUploadListener>getListeners("LISTENER_CONTACT_PHOTO_UPLOAD")) {
                            l.onPhotoUploaded();
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "head picture " + uri, e);
            return null;
        }
    }

    /** uploads head and, once the server took it, keeps it in the head store */
    private boolean upload(Bitmap head) {
        AccountData account = AccountData.getInstance();
        File temp = new File(activity.getCacheDir(), "head_" + account.getBindphonenumber() + ".png");
        try {
            if (!write(head, temp)) {
                return false;
            }
            ApiUrls api = new ApiUrls(activity);
            String fileId = new FastdfsHttp().uploadFile(temp.getPath());
            if (fileId == null || !"0".equals(api.setHeadImage(fileId).getStatus())) {
                return false;
            }
            for (String name : new String[]{account.getBindphonenumber(), account.getUsername()}) {
                if (!write(head, LoginManager.getAvatarFile(name, ".png"))) {
                    return false;
                }
            }
            HeadBitmapData.getInstance().loadHeadBitmap(account.getBindphonenumber(), true, null);
            return true;
        } finally {
            temp.delete();
        }
    }

    private static boolean write(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "head picture " + file, e);
            return false;
        }
    }
}
