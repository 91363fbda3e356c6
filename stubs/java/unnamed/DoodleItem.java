package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Stand-in for the Doodle library's IDoodleItem (renamed): one stroke, in the picture's pixels, with its pen's
 * colour and size.
 */
public class DoodleItem {

    final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    DoodleItem(PenColor color, float size) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color.getColor());
        paint.setStrokeWidth(size);
    }

    void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
