/*
 * Draws four translucent white L-shaped corner marks, 15 px thick, that outline a scan frame at
 * fixed pixel offsets from the view's edges.
 */
package com.ralreno.camera.camerautil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class Codeview extends View {
  Paint paint;

  public Codeview(Context context) {
      this(context, null);
  }

  public Codeview(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      this.initPaint();
  }

  private void initPaint() {
      this.paint = new Paint();
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(15.0f);
      this.paint.setColor(Color.parseColor("#70ffffff"));
  }

  // Draws the four corner marks of the scan frame.
  @Override
  protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // The corners sit 100 px in from the left and right edges, with the top at y 300 and the
      // bottom at width + 300, so the frame is as tall as the view is wide. Each leg is 100 px
      // long; with width 1080 the corners fall at x 100 and 980, y 300 and 1380.
      Path path = new Path();
      path.moveTo(200.0f, 300.0f);
      path.lineTo(100.0f, 300.0f);
      path.lineTo(100.0f, 400.0f);
      path.moveTo(this.getWidth() - 200, 300.0f);
      path.lineTo(this.getWidth() - 100, 300.0f);
      path.lineTo(this.getWidth() - 100, 400.0f);
      path.moveTo(this.getWidth() - 200, this.getWidth() + 300);
      path.lineTo(this.getWidth() - 100, this.getWidth() + 300);
      path.lineTo(this.getWidth() - 100, this.getWidth() + 200);
      path.moveTo(200.0f, this.getWidth() + 300);
      path.lineTo(100.0f, this.getWidth() + 300);
      path.lineTo(100.0f, this.getWidth() + 200);
      canvas.drawPath(path, this.paint);
  }
}
