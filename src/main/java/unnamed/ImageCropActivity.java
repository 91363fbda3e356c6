/*
 * Reads the crop request from the extras that ImageCropper sets, decodes the source picture into
 * the crop view, and then waits for the title bar's buttons. A source that cannot be opened or
 * decoded ends the screen at once with an error toast and RESULT_CANCELED. On confirm, the cropped
 * bitmap is scaled and compressed in the requested format. It is written through the content
 * resolver to the output address, and that Uri is returned as the result data; a failure while
 * writing keeps the screen open.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.photoedit.crop.CropImageView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen that ImageCropper starts: the picture under a crop window (square when the ratio is 1:1 and the
 * crop is not free-style); "确定" writes the cropped part, scaled down to the largest size, to the destination and
 * answers RESULT_OK with it as the data; "取消" answers RESULT_CANCELED.
 */
public class ImageCropActivity extends BaseActivity {

    private CropImageView cropView;
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoedit_cropimage_activity);
        Intent intent = getIntent();
        output = intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT);
        cropView = (CropImageView) findViewById(R.id.cropmageView);
        // Guidelines are off (0) when the controls are hidden and on (1) otherwise.
        cropView.setGuidelines(intent.getBooleanExtra(ImageCropper.EXTRA_CONTROLS_HIDDEN, false) ? 0 : 1);
        int x = intent.getIntExtra(ImageCropper.EXTRA_ASPECT_X, 0);
        // The window is fixed only when x and y are equal and positive and free style is off; for
        // example, 1:1 fixes it, while 4:3 or no ratio leaves it free.
        cropView.setFixedAspectRatio(!intent.getBooleanExtra(ImageCropper.EXTRA_FREE_STYLE, false) && x > 0
                && x == intent.getIntExtra(ImageCropper.EXTRA_ASPECT_Y, 0));
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(
                    (Uri) intent.getParcelableExtra(ImageCropper.EXTRA_SOURCE));
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "crop source", e);
        }
        // Covers both an exception while opening and a stream that BitmapFactory cannot decode.
        if (bitmap == null) {
            toastToMessage(R.string.photo_crop_error);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.common_title_TV_right) {
            try {
                Bitmap crop = cropView.getCroppedImage();
                // Without a maximum size, the crop's own dimensions are the limits, so the scale
                // below comes out at 1 and nothing is resized.
                int maxWidth = getIntent().getIntExtra(ImageCropper.EXTRA_MAX_WIDTH, crop.getWidth());
                int maxHeight = getIntent().getIntExtra(ImageCropper.EXTRA_MAX_HEIGHT, crop.getHeight());
                // One factor for both sides keeps the shape, and the outer min with 1 never
                // enlarges; for example, a 1200 x 800 crop with a 600 x 600 maximum gets min(0.5,
                // 0.75) = 0.5 and becomes 600 x 400.
                float scale = Math.min(1,
                        Math.min((float) maxWidth / crop.getWidth(), (float) maxHeight / crop.getHeight()));
                if (scale < 1) {
                    crop = Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(crop.getWidth() * scale)),
                            Math.max(1, Math.round(crop.getHeight() * scale)), true);
                }
                // For a file address the parent directories are created first, so opening the
                // output stream does not fail on a missing folder.
                if ("file".equals(output.getScheme())) {
                    new File(output.getPath()).getParentFile().mkdirs();
                }
                OutputStream out = getContentResolver().openOutputStream(output);
                try {
                    String format = getIntent().getStringExtra(ImageCropper.EXTRA_FORMAT);
                    // The format extra holds a CompressFormat name; JPEG and quality 90 are used
                    // when the extras are absent.
                    crop.compress(Bitmap.CompressFormat.valueOf(format == null ? "JPEG" : format),
                            getIntent().getIntExtra(ImageCropper.EXTRA_QUALITY, 90), out);
                } finally {
                    out.close();
                }
            } catch (Throwable e) {
                Log.e(AppConstants.LOG_TAG, "crop", e);
                toastToMessage(R.string.photo_crop_error);
                return;
            }
            setResult(RESULT_OK, new Intent().setData(output));
            finish();
        }
    }
}
