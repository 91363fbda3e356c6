package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Loads pictures for showing, and makes the text items placed on a picture.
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
        return new TextItem(layer, text, x, y, padding * density, 20 * density);
    }
}
