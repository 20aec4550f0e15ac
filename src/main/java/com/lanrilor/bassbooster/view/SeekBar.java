/*
 * A custom slider that draws its own track, fill, thumb, optional tick lines and a value label,
 * either horizontally or vertically. Drawing and touch handling both work from three cached
 * rectangles (track, filled part, thumb), which layoutRects recomputes when the size, progress or
 * max changes. Progress is clamped to 0..max and reported through OnSeekBarChangeListener, with
 * fromUser true only for touch input. A touch down jumps to the touched point, moves drag in whole
 * steps, and release ends tracking.
 */
package com.lanrilor.bassbooster.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DisplayUtil;
import com.lb.library.StateSets;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class SeekBar extends View {

    /**
     * This is the label range set by setTextRange, and when both ends are zero the label is off.
     */
    private int textStart;
    private int textEnd;
    private Paint labelPaint, tickPaint;
    private boolean vertical = false;
    private int thumbSize = 0;
    private Drawable thumbDrawable, progressDrawable;
    private OnSeekBarChangeListener onSeekBarChangeListener;
    private boolean showTicks = false;
    private int max = 100;
    private int progress = 0;
    /**
     * This is the track along which progress maps linearly, and its left edge (its bottom when
     * vertical) is progress 0.
     */
    private Rect lastClipRect = new Rect();
    private Rect lastRectProgress = new Rect();
    /**
     * These are the thumb bounds, centred on the end of the filled part.
     */
    private Rect lastRectThumb = new Rect();
    /**
     * This is the touch point where the last drag step was applied, and it moves only once a drag
     * changes progress.
     */
    private PointF lastDragPoint = new PointF();
    /**
     * This is the slider's own pressed flag, which drawLabel reads so the label shows only during
     * a touch.
     */
    private boolean pressed;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each attribute falls back to the field's initial value, so an unset max stays 100 and an
        // unset thumb size stays 0 until layoutRects derives it.
        TypedArray a = getResources().obtainAttributes(attrs, R.styleable.SeekBar);
        thumbDrawable = a.getDrawable(R.styleable.SeekBar_seekThumb);
        progressDrawable = a.getDrawable(R.styleable.SeekBar_seekProgressDrawable);
        progress = a.getInt(R.styleable.SeekBar_seekProgress, progress);
        thumbSize = a.getDimensionPixelOffset(R.styleable.SeekBar_seekThumbSize, thumbSize);
        max = a.getInt(R.styleable.SeekBar_seekMax, max);
        vertical = a.getBoolean(R.styleable.SeekBar_seekVertical, vertical);
        showTicks = a.getBoolean(R.styleable.SeekBar_seekShowTicks, showTicks);
        a.recycle();
        setEnabled(isEnabled());
    }

    /**
     * Maps a touch on the track to progress, and touches that land on the thumb along the main
     * axis leave progress alone so a drag starts from the current value. For example, horizontal
     * with track left 20, width 360 and max 100: x 200 gives (200 - 20) / 360 * 100 = 50.
     */
    private void setProgressFromTouch(float x, float y) {
        float p;
        if ((!vertical) && (x < lastRectThumb.left || x > lastRectThumb.right)) {
            p = x - lastClipRect.left;
        } else if ((vertical) && (y < lastRectThumb.top || y > lastRectThumb.bottom)) {
            // Vertical progress grows upward, so the distance is measured from the track's bottom.
            p = lastClipRect.bottom - y;
        } else {
            return;
        }
        p = p / (vertical ? lastClipRect.height() : lastClipRect.width());
        p = p * max;
        // The cast truncates, and setProgressValue clamps touches beyond either end to 0 or max.
        setProgressValue((int) p, true);
    }

    private void drawLabel(Canvas canvas) {
        if (!isPressed())
            return;
        String label = getText();
        if (label == null)
            return;
        if (labelPaint == null) {
            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setColor(0xffffffff);
            labelPaint.setTextSize(DisplayUtil.dpToPx(getContext(), 20f));
            labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        float textX, textY;
        if (vertical) {
            float textHeight = labelPaint.getTextSize();
            textX = getWidth() / 2;
            // When vertical, the label is centred across the view and sits 16 px plus half the
            // text height above the thumb, but never closer than 8 px to the top padding.
            textY = Math.max(getPaddingTop() + textHeight / 2 + 8f,
                    lastRectThumb.top - 16 - textHeight / 2);
            textY = DisplayUtil.getBaselineY(labelPaint, textY);
        } else {
            float textWidth = labelPaint.measureText(label);
            // When horizontal, the label sits 16 px right of the thumb and is pulled back so it
            // ends at least 8 px inside the right padding.
            textX = Math.min(getWidth() - getPaddingRight() - textWidth / 2 - 8f,
                    lastRectThumb.right + 16 + textWidth / 2);
            textY = DisplayUtil.getBaselineY(labelPaint, getHeight() / 2);
        }
        canvas.drawText(label, textX, textY, labelPaint);
    }

    /**
     * Skipped while the view has no size, so the first real pass happens in onSizeChanged. The
     * track is inset by half a thumb at each end, which keeps the thumb inside the view at both 0
     * and max.
     */
    private void layoutRects(int width, int height) {
        if (width == 0 || height == 0)
            return;
        if (thumbSize == 0) {
            // Track thickness defaults to a quarter of the view height in both orientations, and
            // that value is then kept.
            thumbSize = height / 4;
        }
        float progRatio;
        // With a max of zero, the fill ratio falls back to 0 instead of dividing by zero.
        if (max > 0) {
            progRatio = ((float) progress) / max;
        } else {
            progRatio = 0f;
        }
        if (!vertical) {
            int availableHeight = height - getPaddingTop() - getPaddingBottom();
            // The thumb fills the available height and takes its width from the drawable's aspect
            // ratio, or is square when there is no drawable.
            int availableWidth = thumbDrawable != null ? (int) (availableHeight * (((float) thumbDrawable.getIntrinsicWidth()) / thumbDrawable.getIntrinsicHeight())) : availableHeight;
            // For example, width 400, no padding, height 40 and a square thumb give a thumb width
            // of 40 and a track width of 360 starting at x 20. At progress 50 of 100 the fill ends
            // at 20 + 180 = 200 and the thumb spans 180..220.
            lastClipRect.set(0, 0, width - getPaddingLeft() - getPaddingRight() - availableWidth, thumbSize);
            lastClipRect.offsetTo(getPaddingLeft() + availableWidth / 2, (height - thumbSize) / 2);
            lastRectProgress.set(lastClipRect);
            lastRectProgress.right = (int) (lastClipRect.left + lastClipRect.width() * progRatio);
            lastRectThumb.set(0, 0, availableWidth, availableHeight);
            lastRectThumb.offsetTo(lastRectProgress.right - availableWidth / 2, (height - lastRectThumb.height()) / 2);
        } else {
            int availableWidth = width - getPaddingLeft() - getPaddingRight();
            // Vertical mode mirrors this: the thumb fills the available width, the track runs top
            // to bottom, and the fill grows up from its bottom.
            int availableHeight = thumbDrawable != null ? (int) (availableWidth * (((float) thumbDrawable.getIntrinsicHeight()) / thumbDrawable.getIntrinsicWidth())) : availableWidth;
            lastClipRect.set(0, 0, thumbSize, height - getPaddingTop() - getPaddingBottom() - availableHeight);
            lastClipRect.offsetTo((width - thumbSize) / 2, getPaddingTop() + availableHeight / 2);
            lastRectProgress.set(lastClipRect);
            lastRectProgress.top = (int) (lastClipRect.bottom - lastClipRect.height() * progRatio);
            lastRectThumb.set(0, 0, availableWidth, availableHeight);
            lastRectThumb.offsetTo((width - lastRectThumb.width()) / 2, lastRectProgress.top - availableHeight / 2);
        }
    }

    /**
     * Clamps to 0..max, then lays out, redraws and notifies. A touch landing on the current value
     * is ignored, while programmatic calls notify even when the value is unchanged.
     */
    private void setProgressValue(int p, boolean fromUser) {
        if (p < 0)
            p = 0;
        if (p > max)
            p = max;
        if (!(fromUser && progress == p)) {
            progress = p;
            layoutRects(getWidth(), getHeight());
            invalidate();
            if (onSeekBarChangeListener != null)
                onSeekBarChangeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    /**
     * Draws 31 horizontal lines whatever the orientation, starting half a thumb height below the
     * track top and stepping by delta.
     */
    private void drawTicks(Canvas canvas) {
        if (!showTicks)
            return;
        if (tickPaint == null) {
            tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setStrokeWidth(1f);
            tickPaint.setColor(0xff434347);
        }
        float alignLeft = getPaddingLeft();
        float alignRight = getWidth() - getPaddingRight();
        // Short ticks cover the middle half of the padded width, from a quarter in to three
        // quarters in.
        float alignLeft2 = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 4f;
        float alignRight2 = alignLeft2 + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float y = lastRectThumb.height() / 2f + lastClipRect.top;
        float delta = (lastClipRect.height() - y * 2) / 30f;
        // Every fifth tick is drawn full width, the others half width
        for (int i = 0; i < 31; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(alignLeft, y, alignRight, y, tickPaint);
            } else {
                canvas.drawLine(alignLeft2, y, alignRight2, y, tickPaint);
            }
            y += delta;
        }
    }

    /**
     * Turns pixel movement into whole progress steps, truncated toward zero, and returns whether
     * progress moved. For example, with track width 360 and max 100, dx 5 gives 500 / 360 = 1
     * step, while dx 3 gives 0, so the anchor stays put and movement builds up.
     */
    private boolean dragBy(float dx, float dy) {
        int delta;
        if (!vertical) {
            delta = (int) (dx * max / lastClipRect.width());
        } else {
            // The value is negated so that moving up (negative dy) raises progress.
            delta = -(int) (dy * max / lastClipRect.height());
        }
        if (delta != 0) {
            setProgressValue(progress + delta, true);
            return true;
        }
        return false;
    }

    private void drawProgress(Canvas canvas) {
        if (progressDrawable == null)
            return;
        // The layer list is split by the standard background and progress layer ids: the
        // background spans the whole track and the progress layer is drawn over it.
        if (progressDrawable instanceof LayerDrawable) {
            LayerDrawable layer = (LayerDrawable) progressDrawable;
            Drawable backgroundDrawable = layer.findDrawableByLayerId(android.R.id.background);
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(lastClipRect);
                backgroundDrawable.draw(canvas);
            }
            Drawable progDrawable = layer.findDrawableByLayerId(android.R.id.progress);
            if (progDrawable == null)
                return;
            progDrawable.setState(isEnabled() ? StateSets.STATE_ENABLED : StateSets.STATE_DISABLED);
            if (progDrawable instanceof ClipDrawable) {
                progDrawable.setBounds(lastClipRect);
                // Clip level runs from 0 to 10000; the fill stops at the thumb's center
                int level;
                if (!vertical) {
                    // For example, progress 50 of 100, track width 360 and thumb width 40 give
                    // 10000 * 0.5 * (360 - 20) / 360, which is level 4722.
                    level = (int) (10000f * progress / max * (lastClipRect.width() - lastRectThumb.width() / 2) / lastClipRect.width());
                } else {
                    level = (int) (10000f * progress / max * (lastClipRect.height() - lastRectThumb.height() / 2) / lastClipRect.height());
                }
                progDrawable.setLevel(level);
            } else {
                // Progress layers that are not ClipDrawables are stretched over the filled
                // rectangle instead of clipped.
                progDrawable.setBounds(lastRectProgress);
            }
            progDrawable.draw(canvas);
        } else {
            progressDrawable.setBounds(lastRectProgress);
            progressDrawable.draw(canvas);
        }
    }

    private void drawThumb(Canvas canvas) {
        if (thumbDrawable != null) {
            // The thumb state switches only between disabled and default, so pressing does not
            // change its look.
            thumbDrawable.setState(!isEnabled() ? StateSets.STATE_DISABLED : StateSets.STATE_DEFAULT);
            thumbDrawable.setBounds(lastRectThumb);
            thumbDrawable.draw(canvas);
        }
    }

    // Maps the progress onto the range [textStart, textEnd] for the label
    private String getText() {
        if (textStart == 0 && textEnd == 0)
            return null;
        if (textStart >= textEnd)
            return null;
        // For example, with range -12..12 and max 100, progress 75 gives 0.75 * 24 - 12 = 6, shown
        // as "+6". Progress 25 shows "-6", and the midpoint shows "0" with no sign.
        int number = (int) (progress / (float) max * (textEnd - textStart) + textStart);
        return number > 0 ? "+" + number : String.valueOf(number);
    }

    public void setTextRange(int start, int end) {
        this.textStart = start;
        this.textEnd = end;
    }

    /**
     * This makes the first setProgressAnimated call apply at once, so the initial value does not
     * animate up from the default.
     */
    private boolean firstSet = true;
    private ObjectAnimator animator;

    /**
     * Animates from the current progress to p over 800 ms, cancelling any running animation first.
     * The first call, or a call with animation false, sets the value directly, and every animated
     * step reports fromUser false.
     */
    public void setProgressAnimated(int p, boolean animation) {
        if (animation && !firstSet) {
            if (animator != null && (animator.isRunning() || animator.isStarted()))
                animator.cancel();
            // The animator finds "progressInner" by name as setProgressInner, so renaming that
            // method breaks the animation.
            animator = ObjectAnimator.ofInt(this, "progressInner", progress, p);
            animator.setDuration(800);
            animator.start();
        } else {
            firstSet = false;
            setProgressValue(p, false);
        }
    }

    /**
     * The annotation keeps code shrinking from removing the setter that ObjectAnimator finds by
     * reflection.
     */
    @Keep
    public void setProgressInner(int p) {
        setProgressValue(p, false);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Any value below 1 becomes 100, which keeps max from being zero in the later divisions by
        // it.
        if (max < 1)
            max = 100;
        if (this.max != max) {
            this.max = max;
            // Progress keeps its value, so the fill and thumb move to show the new ratio.
            layoutRects(getWidth(), getHeight());
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int p) {
        setProgressAnimated(p, false);
    }

    public void setProgressDrawable(Drawable progDrawable) {
        progressDrawable = progDrawable;
        invalidate();
    }

    /**
     * This only redraws, so a thumb with a different aspect ratio gets matching bounds after the
     * next size or progress change.
     */
    public void setThumb(Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
        invalidate();
    }

    /**
     * Pressed state is backed by the slider's own field, so setPressed here only stores the flag
     * and redraws.
     */
    @Override
    public boolean isPressed() {
        return pressed;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTicks(canvas);
        drawProgress(canvas);
        drawThumb(canvas);
        drawLabel(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutRects(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider returns false, so it does not consume the touch.
        if (!isEnabled())
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            // The drag anchor is set after this branch, so the first move is measured from the
            // down point.
            setProgressFromTouch(event.getX(), event.getY());
            if (onSeekBarChangeListener != null)
                onSeekBarChangeListener.onStartTrackingTouch(this);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Keep the last point until the drag has moved the progress by at least one step
            if (!dragBy(event.getX() - lastDragPoint.x, event.getY() - lastDragPoint.y))
                return true;
        } else {
            // Any other action, including up and cancel, ends the touch.
            setPressed(false);
            if (onSeekBarChangeListener != null)
                onSeekBarChangeListener.onStopTrackingTouch(this);
            return true;
        }
        // Reached after a down, or after a move that changed progress, and this point becomes the
        // anchor for the next move.
        lastDragPoint.set(event.getX(), event.getY());
        return true;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * onProgressChanged also fires for programmatic and animated changes, with fromUser false.
     */
    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
