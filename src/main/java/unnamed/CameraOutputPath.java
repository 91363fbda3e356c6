package unnamed;

import android.os.Environment;

import com.ralreno.oncon.application.MyApplication;

/**
 * The file the system camera writes a photo to (MediaStore.EXTRA_OUTPUT) when the app asks it for one.
 */
public class CameraOutputPath {

    public static String getPath() {
        return Environment.getExternalStorageDirectory() + "/" + MyApplication.getInstance().getPackageName()
                + "/oncon/camera.jpg";
    }
}
