/*
 * Exercises the photo editor on a real JPEG, with native graphics so that decoded bitmaps carry
 * real pixels. A blue 400x300 photo is written to storage and passed as BackgroundBitmapPath. Each
 * tool starts a helper screen for a result, which answer() runs and feeds back. Every check
 * decodes the edited file from disk and looks for red pixels where text or a stroke was drawn, and
 * the last step, with no tool open, returns the edited path to the caller.
 */
package com.ralreno.oncon;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralreno.photoedit.activity.PhotoEditActivity;
import com.ralreno.photoedit.activity.PhotoEdit_AddTextActivity;
import com.ralreno.photoedit.activity.PhotoEdit_ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.IntStream;

import unnamed.DoodleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** the tool's button in the function bar: 0 crop, 1 text, 2 doodle */
    private static View tool(Activity edit, int index) {
        // Picks children of the function bar by position, so reordering the bar changes which tool
        // each index opens.
        return ((ViewGroup) edit.findViewById(R.id.ll)).getChildAt(index);
    }

    /** runs the screen that edit started for a result, lets it answer, and hands the answer back */
    private static <T extends Activity> void answer(Activity edit, Class<T> cls, java.util.function.Consumer<T> user) {
        // Taking the started request rather than peeking at it means each call consumes one
        // pending request.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        T screen = Robolectric.buildActivity(cls, started.intent).setup().get();
        user.accept(screen);
        // receiveResult delivers the screen's result code and intent to edit as if the screen had
        // finished.
        shadowOf(edit).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static boolean red(Bitmap b, int left, int top, int right, int bottom) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int c = b.getPixel(x, y);
                // Loose thresholds let JPEG noise through while blue and white pixels fail; the
                // rectangle is half-open, so right and bottom are excluded.
                if (Color.red(c) > 200 && Color.green(c) < 120 && Color.blue(c) < 120) {
                    return true;
                }
            }
        }
        return false;
    }

    /** a 400x300 blue photo in the folder */
    private static File bluePhoto(File folder) throws Exception {
        File photo = new File(folder, "p.jpg");
        // mkdirs creates the folder when it does not exist yet.
        photo.getParentFile().mkdirs();
        Bitmap blue = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return photo;
    }

    @Test
    public void shareHandsThePhotoToOtherAppsThroughTheAppsProvider() throws Exception {
        PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class, new Intent(app, PhotoEditActivity.class)
                .putExtra("BackgroundBitmapPath", bluePhoto(Environment.getExternalStorageDirectory()).getPath())
                .putExtra("finishEvent", PhotoEditActivity.FinishType.SHARE)).setup().get();
        // The right title button opens a popup whose first item shares.
        edit.findViewById(R.id.common_title_TV_right).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, and that intent's stream is a
        // content URI, not a file path.
        Intent shared = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void cropThenTextThenDoodleEachSavedAndTheEditReturned() throws Exception {
        File photo = bluePhoto(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class,
                new Intent(app, PhotoEditActivity.class).putExtra("BackgroundBitmapPath", photo.getPath())).setup().get();
        ImageView shown = edit.findViewById(R.id.imageView);
        CameraTest.await(() -> shown.getDrawable() != null);

        // crop: the window starts 10% in from each edge
        tool(edit, 0).performClick();
        // Peeks so the request is still there for answer(), and keeps the edited copy's path,
        // which every later check decodes.
        String edited = shadowOf(edit).peekNextStartedActivityForResult().intent.getStringExtra("BackgroundBitmapPath");
        answer(edit, PhotoEdit_ImageCropActivity.class, crop -> crop.findViewById(R.id.common_title_TV_right).performClick());
        // the crop is loaded and saved again (to the same file) before the screen shows it
        CameraTest.await(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 320);
        Bitmap cropped = BitmapFactory.decodeFile(edited);
        // With the window 10% in from each edge, 400 x 0.8 = 320 wide and 300 x 0.8 = 240 high.
        assertEquals(320 + "x" + 240, cropped.getWidth() + "x" + cropped.getHeight());

        // text: written in red (the first colour) at (150, 100) of the picture fitted to the screen
        tool(edit, 1).performClick();
        ViewGroup images = edit.findViewById(R.id.image_layout);
        // Waits for the text tool's extra views in the image layout before add text is pressed.
        CameraTest.await(() -> images.getChildCount() == 3);
        edit.findViewById(R.id.addtext).performClick();
        answer(edit, PhotoEdit_AddTextActivity.class, add -> {
            ((EditText) add.findViewById(R.id.photoedit_text)).setText("HELLO");
            add.findViewById(R.id.common_title_TV_right).performClick();
        });
        // Confirming in the editor writes the text into the file.
        edit.findViewById(R.id.common_title_TV_right).performClick();
        CameraTest.await(() -> {
            Bitmap b = BitmapFactory.decodeFile(edited);
            return b != null && red(b, 150, 80, 200, 100);
        });
        Bitmap texted = BitmapFactory.decodeFile(edited);
        assertEquals(images.getWidth(), texted.getWidth());
        // The saved text picture takes the layout's width, and its height keeps the 320x240 ratio
        // of width x 3/4.
        assertEquals(images.getWidth() * 3 / 4, texted.getHeight());

        // doodle: a red stroke across the middle of the (cropped) picture
        tool(edit, 2).performClick();
        // the image, then the doodle view (made anew from the texted edit)
        DoodleView pad = (DoodleView) images.getChildAt(1);
        // The touches need a laid-out pad so that its width and height are not zero.
        CameraTest.await(() -> pad.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        float y = pad.getHeight() / 2f;
        // Down at the left edge, a move to the middle and up at the right edge, all on the middle
        // row, draw one horizontal stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, pad.getWidth() / 2f, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pad.getWidth(), y, 0));
        edit.findViewById(R.id.common_title_TV_right).performClick();
        CameraTest.await(() -> {
            Bitmap b = BitmapFactory.decodeFile(edited);
            // Back at 320 wide the picture is 240 high, so its middle row, 120, lies inside the
            // checked band 115 to 125.
            return b != null && b.getWidth() == 320 && red(b, 150, 115, 170, 125);
        });
        // the text, faded by the second JPEG save, is still there above the stroke
        Bitmap done = BitmapFactory.decodeFile(edited);
        // Red above 100 is enough here, not the 200 that red() demands.
        assertTrue("the text is kept", IntStream.range(150, 200).anyMatch(px ->
                IntStream.range(80, 100).anyMatch(py -> Color.red(done.getPixel(px, py)) > 100)));

        // no tool open: the edited copy goes back to the caller
        edit.findViewById(R.id.common_title_TV_right).performClick();
        // With no tool open, the title button ends the editor with RESULT_OK and the same path it
        // has been editing.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(edited, shadowOf(edit).getResultIntent().getStringExtra("BackgroundBitmapPath"));
    }
}
