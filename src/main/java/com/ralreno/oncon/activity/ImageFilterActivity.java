/*
 * Loads a picture from the image_path extra and lets the user switch between the original and a
 * gray copy. Confirm saves the shown bitmap as a JPEG in the picture's folder and returns its
 * path. The layout is built in code, with the image above three buttons.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

import java.io.File;

import unnamed.BitmapFileSaver;
import unnamed.BitmapUtil;

/**
 * Filters a picture (extra image_path): the original or black and white; the chosen one is written beside the
 * picture and its path returned as imagepath.
 */
public class ImageFilterActivity extends BaseActivity {

    private Bitmap original;
    private Bitmap shown;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("image_path");
        // Both fields start at the decoded bitmap. shown always holds what the image view
        // displays, and it is what confirm saves.
        original = shown = BitmapUtil.decodeBitmap(path, this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setImageBitmap(shown);
        // Height 0 with weight 1 gives the image all the height the buttons leave.
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(button(R.string.filter_original, v -> show(original)));
        // Each gray tap makes a new copy from the original, so filters never stack on each other.
        layout.addView(button(R.string.filter_gray, v -> show(gray(original))));
        layout.addView(button(R.string.confirm, v -> {
            // The millisecond clock keeps each saved name distinct; a clock value of 123 gives
            // filter123.jpg beside the picture.
            String out = new File(path).getParent() + "/filter" + System.currentTimeMillis() + ".jpg";
            // A result is set only when a bitmap exists and BitmapFileSaver.save reports success.
            // Otherwise the screen closes with no result intent.
            if (shown != null && BitmapFileSaver.save(shown, out, 90, this)) {
                setResult(RESULT_OK, new Intent().putExtra("imagepath", out));
            }
            finish();
        }));
        setContentView(layout);
    }

    private Button button(int text, android.view.View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    private void show(Bitmap bitmap) {
        shown = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    private static Bitmap gray(Bitmap src) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each pixel's colour into its gray level and leaves alpha as it is.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }
}
