/*
 * Draws a radar-style scan indicator: four rings and four diameters at half alpha, plus a circle
 * filled with a sweep gradient rotated by angle. The handler adds 2 degrees every 15 ms while
 * running, so one turn takes about 2.7 s. startAnimation starts the loop, stopAnimation halts it
 * where it is, and requestStop lets it finish the turn and rest at 270. setProgress sets the angle
 * directly.
 */
package com.lanrilor.bassbooster.model.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class MusicScanProgressView extends View {
   private Paint fillPaint;
   private Paint strokePaint;
   /**
    * Degrees of clockwise canvas rotation; 270 turns the gradient's start, at 3 o'clock, to 12
    * o'clock.
    */
   private float angle = 270F;
   private SweepGradient gradient;
   private boolean scanning = false;
   private int color = 0xFF0D96FF;
   private boolean stopping = false;
   Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         angle += 2F;
         // In steps of 2 the angle lands once a turn in [270, 272), whatever it started from; a
         // requested stop ends there, back at 270.
         angle = angle % 360F;
         invalidate();
         // Keep spinning until a requested stop reaches the start angle
         if (!stopping || (stopping && (angle < 270F || angle >= 272F))) {
            handler.sendEmptyMessageDelayed(0, 15);
         } else {
            // Snaps to exactly 270 and sends no further message, which ends the loop.
            angle = 270F;
            stopping = false;
         }
      }
   };

   public MusicScanProgressView(Context context, AttributeSet attrs) {
      super(context, attrs);
      fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      fillPaint.setStyle(Paint.Style.FILL);
      strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(3);
      strokePaint.setColor(color);
   }

   private void updateShader(int w, int h) {
      strokePaint.setColor(color);
      // Before layout the size is zero; onSizeChanged builds the shader later.
      if (w <= 0 || h <= 0) {
         return;
      }
      // 0xffffff has zero alpha, so with even spacing the sweep is transparent for the first half
      // turn, then fades up to the full color.
      gradient = new SweepGradient(w / 2F, h / 2F, new int[]{
            0xffffff, 0xffffff, color}, null);
      fillPaint.setShader(gradient);
      invalidate();
   }

   public void startAnimation() {
      if (!scanning) {
         scanning = true;
         stopping = false;
         // A requestStop loop may still be running; removing its message first keeps a single loop
         // so the speed stays 2 degrees per 15 ms.
         handler.removeMessages(0);
         handler.sendEmptyMessage(0);
      }
   }

   public void stopAnimation() {
      if (scanning) {
         scanning = false;
         // Stops at the current angle without returning to 270.
         handler.removeMessages(0);
      }
   }

   public void requestStop() {
      if (scanning) {
         scanning = false;
         stopping = true;
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int width = getWidth();
      int height = getHeight();
      float centerX = width / 2F;
      float centerY = height / 2F;
      // Radius is half the smaller side; with r = 100 the rings below have radii 23, 48, 73 and
      // 98, the outermost 3 px wide, the rest 2 px.
      float r = centerX > centerY ? centerY : centerX;
      strokePaint.setColor(android.support.v4.graphics.ColorUtils.setAlphaComponent(color, 128));
      for (int i = 3; i >= 0; i--) {
         strokePaint.setStrokeWidth(i < 3 ? 2 : 3);
         canvas.drawCircle(centerX, centerY, r * (i + 1) / 4F - 2, strokePaint);
      }

      // r divided by √2 puts the diagonal ends on the circle at 45 degrees, about 70.7 for r =
      // 100.
      float rs = (float) (r / Math.sqrt(2));

      //v
      canvas.drawLine(centerX, centerY - r, centerX, centerY + r, strokePaint);

      //h
      canvas.drawLine(centerX - r, centerY, centerX + r, centerY, strokePaint);

      //s1
      canvas.drawLine(centerX - rs, centerY - rs, centerX + rs, centerY + rs, strokePaint);

      //s2
      canvas.drawLine(centerX + rs, centerY - rs, centerX - rs, centerY + rs, strokePaint);

      // Restores the full color after the half-alpha grid.
      strokePaint.setColor(color);

      canvas.save();
      canvas.rotate(angle, centerX, centerY);
      canvas.drawCircle(centerX, centerY, r, fillPaint);
      canvas.restore();
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      updateShader(w, h);
   }

   public void setColor(int color) {
      this.color = color;
      updateShader(getWidth(), getHeight());
   }

   public void setProgress(float progress) {
      // Maps 0 to -90 and 1 to 269, so progress starts at 12 o'clock; postInvalidate allows calls
      // from a non-UI thread.
      angle = progress * 359F - 90;
      postInvalidate();
   }
}
