/*
 * A knob keeps progress within 0 to max. onDraw turns progress into an arc plus a pointer line.
 * Touch positions become an angle, then an offset along the sweep, then a step through
 * updateFromTouch. The listener hears touch start and end, and only those changes a drag causes;
 * setProgress stays silent.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob turned by dragging around its centre. Its 270 degree sweep, from lower left
 * clockwise to lower right, is split into max steps (android:max, default 100). Listeners hear
 * only what the user does.
 */
public class RotateStepBar extends View {

    /**
     * Angles are in canvas degrees: 0 is at three o'clock and they grow clockwise because y points
     * down, so 135 is lower left.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private int max = 100;
    private int progress;
    private OnRotateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        // max is kept at least 1 so the divisions by max in drawing and touch mapping never divide
        // by zero.
        max = Math.max(1, a.getInt(0, max));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values outside the range are pinned, e.g. 150 with max 100 becomes 100.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled knob's touches reach the parent.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onRotateTouch(this, true);
                }
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift position also counts, so the final step is reported before the
                // touch-end call.
                updateFromTouch(event.getX(), event.getY());
                if (listener != null) {
                    listener.onRotateTouch(this, false);
                }
                return true;
        }
        return false;
    }

    /**
     * The angle of the touch around the centre picks the nearest step; a touch in the gap at the
     * bottom goes to the nearer end.
     */
    private void updateFromTouch(float x, float y) {
        // atan2 on y-down coordinates gives -180 to 180 clockwise from three o'clock, the same
        // frame drawArc uses.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Java's % keeps the sign, so 360 is added to land in 0 to 360. Example: straight up gives
        // -90, and (-225 + 360) % 360 = 135, which is half the sweep, i.e. 50 of 100.
        double offset = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (offset > SWEEP_ANGLE) {
            // Offsets 270 to 360 form the bottom gap. Above its midpoint 315 the touch snaps to 0,
            // otherwise to max; straight down gives exactly 315 and so max.
            offset = offset > (SWEEP_ANGLE + 360) / 2 ? 0 : SWEEP_ANGLE;
        }
        // Rounds to the nearest step, e.g. an offset of 100 with max 100 gives 37.
        int newProgress = (int) Math.round(offset / SWEEP_ANGLE * max);
        if (newProgress != progress) {
            setProgress(newProgress);
            if (listener != null) {
                listener.onRotateChanged(this, progress);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The inset equals the whole stroke, which leaves a margin of half a stroke around the
        // ring.
        float stroke = size / 12f;
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        // Example: progress 25 of 100 sweeps 67.5 degrees from the start.
        float sweep = SWEEP_ANGLE * progress / max;
        paint.setColor(0xFF2BC3C1);
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, paint);
        // The pointer runs from the centre toward the arc's end, reaching 70% of the radius.
        double pointer = Math.toRadians(START_ANGLE + sweep);
        paint.setColor(0xFFFFFFFF);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(pointer) * radius * 0.7f,
                cy + (float) Math.sin(pointer) * radius * 0.7f, paint);
    }

    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar rotateBar, int progress);

        void onRotateTouch(RotateStepBar rotateBar, boolean touching);
    }
}
