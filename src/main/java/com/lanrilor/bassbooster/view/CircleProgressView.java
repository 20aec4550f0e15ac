package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtil;

/**
 * A ring showing progress out of max: the whole ring in the background colour, the part done in
 * the progress colour, clockwise from the top.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max;
    private int progress;
    private int backgroundColor = 0x33FFFFFF;
    private int progressColor = 0xFF2BC3C1;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(context, 6));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The colour of the ring's track; the view's own background is left as it is.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The largest circle that fits, centred, with the stroke inside the view.
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2F;
        float centerX = getWidth() / 2F;
        float centerY = getHeight() / 2F;
        ring.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setColor(backgroundColor);
        canvas.drawArc(ring, 0, 360, false, paint);
        // A max of 0 (no song) draws the track only.
        if (max > 0) {
            paint.setColor(progressColor);
            canvas.drawArc(ring, -90, 360F * Math.min(progress, max) / max, false, paint);
        }
    }
}
