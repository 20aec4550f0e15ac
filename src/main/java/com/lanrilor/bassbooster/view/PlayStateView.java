/*
 * Draws a small set of vertical bars that rise and fall while music plays, as stroked lines held
 * in one coordinate array. Bar geometry is rebuilt whenever the size or bar count changes, and a
 * self-reposting runnable moves each bar's top end every 30 ms. Animation runs only while the view
 * is both visible and unpaused; the paused flag follows the shared AudioController, which the view
 * listens to only while attached to a window. Theme events are handed to ThemeManager.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.PlayerListener;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;

@SuppressWarnings("unused")
public class PlayStateView extends View implements PlayerListener {

    /**
     * Four floats per bar in drawLines order: x, top y, x, bottom y; only the top y moves during
     * animation.
     */
    private float[] lines;

    /**
     * Horizontal slot per bar left after gaps and padding, used to space the bars' x positions.
     */
    private float barWidth;
    /**
     * Distance a bar top moves per frame, one twelfth of the content height, so a full sweep takes
     * about 12 frames.
     */
    private float stepSize;
    /**
     * True while a bar's top end is moving upward.
     */
    private boolean[] barDirections;

    /**
     * Must stay at 2 or more, which setNum enforces.
     */
    private int barCount = 4;
    private int color = 0xFFF0F0F0;

    /**
     * 3 dp converted to pixels; used both as the spacing between bars and as the stroke width, so
     * each drawn bar is gap wide.
     */
    private float gap;
    private Paint paint;

    /**
     * Starts paused so nothing animates until the playing state is read on attach.
     */
    private boolean paused = true;
    private boolean visible = true;

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        color = getResources().getColor(R.color.color_item_selected);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(gap);

        // Applies the theme current at construction through the same path later theme events take.
        onEventReceived(ThemeManager.getInstance().getTheme());
    }

    private void updateAnimation() {
        // Removing first keeps repeated calls from starting a second posting loop.
        removeCallbacks(animator);
        if (visible && !paused) {
            post(animator);
        }
    }

    private void computeBars(int width, int height) {
        // A zero-sized view keeps its previous arrays, which are still null if the view was never
        // sized.
        if (width <= 0 || height <= 0) {
            return;
        }

        lines = new float[barCount * 4];
        barDirections = new boolean[barCount];

        // Example with width 100, gap 6, 4 bars and no padding: barWidth is (100 - 24) / 4 = 19,
        // and the x positions are 12.5, 37.5, 62.5 and 87.5.
        barWidth = (width - gap * barCount - getPaddingLeft() - getPaddingRight()) / barCount;
        stepSize = (height - getPaddingTop() - getPaddingBottom()) / 12f;

        float left = getPaddingLeft() + barWidth / 2 + gap / 2;
        float bottom = height - getPaddingBottom();
        float ratio = 0.8f;
        boolean up = false;
        for (int i = 0; i < barCount; i++) {
            lines[4 * i] = left;
            // The top starts at ratio times the content height above the bottom, so ratio 0.8
            // gives a bar 80% tall.
            lines[4 * i + 1] = bottom - (height - getPaddingTop() - getPaddingBottom()) * ratio;
            lines[4 * i + 2] = left;
            lines[4 * i + 3] = bottom;

            left += barWidth + gap;

            // Directions alternate, starting with an upward bar.
            barDirections[i] = (up = !up);
            // Staggers starting heights by adding 1/barCount and wrapping past 1; with 4 bars the
            // ratios are 0.8, 0.05, 0.3 and 0.55.
            ratio += 1.0f / barCount;
            if (ratio > 1) {
                ratio -= 1.0f;
            }
        }
    }

    private Runnable animator = new Runnable() {

        @Override
        public void run() {
            // The next frame is posted before any work, so the loop keeps running even before bars
            // exist, until removeCallbacks stops it.
            postDelayed(this, 30);
            if (barDirections != null) {
                for (int i = 0; i < barCount; i++) {
                    if (barDirections[i]) {
                        lines[4 * i + 1] -= stepSize;
                        // A rising top clamps at the top padding and turns back downward.
                        if (lines[4 * i + 1] <= getPaddingTop()) {
                            lines[4 * i + 1] = getPaddingTop();
                            barDirections[i] = false;
                        }
                    } else {
                        lines[4 * i + 1] += stepSize;
                        // A falling top clamps where it meets the bottom, leaving a zero-length
                        // bar, then turns back upward.
                        if (lines[4 * i + 1] >= lines[4 * i + 3]) {
                            lines[4 * i + 1] = lines[4 * i + 3];
                            barDirections[i] = true;
                        }
                    }
                }
                invalidate();
            }
        }
    };

    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onMusicChanged(Music lastMusic) {

    }

    @Override
    public void onEventReceived(Theme theme) {
        ThemeManager.getInstance().applyToPlayState(this, theme);
    }

    @Override
    public void onSwitchChanged(boolean play) {
        // A play switch to true unpauses the animation; false pauses it.
        setPaused(!play);
    }

    @Override
    public void onMusicStart() {

    }

    @Override
    public void onMusicStop() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Edit mode (layout preview) skips the player singleton entirely.
        if (!isInEditMode()) {
            AudioController.getInstance().addListener(this);
            // Syncs with the current playing state, since no switch event may arrive before the
            // next change.
            setPaused(!AudioController.getInstance().isPlaying());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Stops the frame loop and unregisters; the paused flag is left as it was and is
            // re-read on the next attach.
            removeCallbacks(animator);
            AudioController.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLines(lines, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the new size matters; old arrays are replaced.
        computeBars(w, h);
    }

    /**
     * apply new color
     *
     * @param color color to apply
     */
    public void setColor(int color) {
        if (this.color == color) {
            return;
        }

        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setNum(int num) {
        if (barCount == num) {
            return;
        }

        // The same count returns early before this check, so any count below 2 other than the
        // current one throws.
        if (num < 2) {
            throw new IllegalArgumentException("illegal num in PlayStateView!");
        }

        barCount = num;
        // Before layout the width and height are 0, so this returns without building bars and the
        // new count takes effect on the first size change.
        computeBars(getWidth(), getHeight());

        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        updateAnimation();
    }

    /**
     * An overload separate from View.setVisibility(int); false uses GONE, and the animation loop
     * starts or stops with it.
     */
    public void setVisibility(boolean visible) {
        this.visible = visible;
        setVisibility(visible ? View.VISIBLE : View.GONE);
        updateAnimation();
    }
}
