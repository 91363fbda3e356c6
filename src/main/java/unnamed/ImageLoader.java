/*
 * Static and instance helpers for pictures. An instance decodes local files at a size fit for the
 * screen or a given view through BitmapUtil, and builds text items scaled by the display density.
 * showHead reads a saved head picture. display shows the default picture at once, then on a new
 * thread reads the file at path, downloading it from url first when it is absent. The decoded
 * bitmap is posted to the main thread, and the view's tag carries the url so that a late result is
 * dropped when the view was rebound meanwhile.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载：先显示默认图，再显示本地缓存的图片；缓存没有时下载到缓存路径后显示。An instance loads local pictures
 * sized for showing, and makes the text items placed on a picture.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /** sized to the screen */
    public Bitmap loadBitmap(String path) {
        return BitmapUtil.decodeBitmap(path, context);
    }

    /** sized to the view, or to the screen while the view has no size yet */
    public Bitmap loadBitmapFor(String path, ImageView view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return loadBitmap(path);
        }
        return BitmapUtil.decodeScaledBitmap(path, view.getWidth(), view.getHeight());
    }

    /** a text item at (x, y) on the layer with padding (dp) round it; none for an empty text */
    public TextItem createTextItem(String text, DoodleLayer layer, int padding, int x, int y) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Padding and the text size (20) are given in dp and converted to pixels; for example, at
        // density 2, a padding of 8 becomes 16 px and the text 40 px.
        return new TextItem(layer, text, x, y, padding * density, 20 * density);
    }

    /** the head picture of mobile from the head store (LoginManager.getAvatarFile), else the default head */
    public static void showHead(ImageView imageView, String mobile) {
        File file = LoginManager.getAvatarFile(mobile, ".png");
        // A file that exists but does not decode also falls back to the default head.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.head_default);
        }
    }

    public static void display(final String url, final String path, int defaultResId, final ImageView imageView) {
        imageView.setImageResource(defaultResId);
        // The tag is set before the thread starts, so the check on the main thread compares
        // against the latest url asked for this view.
        imageView.setTag(url);
        new Thread() {
            public void run() {
                final File file = new File(path);
                // An existing file is used as it is and never downloaded again; a failed download
                // leaves the default picture shown.
                if (!file.exists() && !download(url, file)) {
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                // Posted through the main looper because views may only be touched on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // 视图可能已被复用来显示别的图片
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean download(String url, File file) {
        // Data goes to a side file first and takes the final name only after the whole body has
        // arrived, so a broken download never leaves a partial picture at path for later calls to
        // treat as complete.
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                // Any status other than 200 counts as failure, and no file is written.
                if (conn.getResponseCode() != 200) {
                    return false;
                }
                InputStream in = conn.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buf = new byte[8192];
                        // Copies in 8 KB chunks until read reports the end of the stream.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            // Success means the finished file now carries the final name.
            return temp.renameTo(file);
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, "load image " + url, e);
            // Removes a partly written side file after any error.
            temp.delete();
            return false;
        }
    }
}
