package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Starts the crop screen (ImageCropActivity) on a picture: source and destination addresses, the window's aspect
 * ratio, the largest result and the options. The screen answers RESULT_OK with the destination as the result's data.
 */
public class ImageCropper {

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_OUTPUT = "crop_output";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_MAX_WIDTH = "crop_max_width";
    static final String EXTRA_MAX_HEIGHT = "crop_max_height";
    static final String EXTRA_FORMAT = "crop_format";
    static final String EXTRA_QUALITY = "crop_quality";
    static final String EXTRA_CONTROLS_HIDDEN = "crop_controls_hidden";
    static final String EXTRA_FREE_STYLE = "crop_free_style";

    /** how the result is written and what the screen offers */
    public static class Options {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 90;
        boolean controlsHidden;
        boolean freeStyle;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }

        /** 0-100; PNG ignores it */
        public void setCompressionQuality(int quality) {
            this.quality = quality;
        }

        /** true: the window's guidelines are not shown */
        public void setControlsHidden(boolean hidden) {
            controlsHidden = hidden;
        }

        /** true: the window may take any shape, whatever the aspect ratio */
        public void setFreeStyleCrop(boolean freeStyle) {
            this.freeStyle = freeStyle;
        }
    }

    private final Intent intent = new Intent();

    private ImageCropper(Uri source, Uri destination) {
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    /** the crop window keeps this shape (the screen holds 1:1, a square) */
    public ImageCropper withAspectRatio(int x, int y) {
        intent.putExtra(EXTRA_ASPECT_X, x);
        intent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    /** a larger crop is scaled down to fit */
    public ImageCropper withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public ImageCropper withOptions(Options options) {
        intent.putExtra(EXTRA_FORMAT, options.format.name());
        intent.putExtra(EXTRA_QUALITY, options.quality);
        intent.putExtra(EXTRA_CONTROLS_HIDDEN, options.controlsHidden);
        intent.putExtra(EXTRA_FREE_STYLE, options.freeStyle);
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(intent).setClass(context, ImageCropActivity.class);
    }
}
