/*
 * Works in three units: milliseconds for the clip bounds and the play position, SoundFile frames
 * for zoom and scroll, and pixels for drawing and touch. The visible window is numFrames/zoom
 * frames starting at offsetFrame, and millisToX and xToMillis convert through it. A touch picks
 * its target on down; moveTo then either drags a bound and reports it, or scrolls the window. An
 * unmoved tap away from both bounds becomes onSeekTo.
 */
package com.lanrilor.bassbooster.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtil;

/**
 * Draws a SoundFile's wave with the two clip bounds and, while playing, the play position. The
 * bounds are dragged by hand; a tap elsewhere seeks there, a drag elsewhere scrolls a zoomed wave.
 * Bounds are kept in ms, the left one never after the right one.
 */
public class SoundWaveView extends View {

    private static final int MAX_ZOOM = 16;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_LEFT = 1;
    private static final int TOUCH_RIGHT = 2;

    private SoundFile soundFile;
    private int duration;
    private int clipLeft;
    private int clipRight;
    private int progress;
    private boolean playing;
    /**
     * zoom is a power of two from 1 to MAX_ZOOM. offsetFrame is the first visible frame, which
     * setOffsetFrame keeps between 0 and numFrames minus the visible frames.
     */
    private int zoom = 1;
    private float offsetFrame;
    private OnClipChangedListener listener;

    private final Paint wavePaint = new Paint();
    private final Paint clipPaint = new Paint();
    private final Paint boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint();
    private final int touchRange;

    /**
     * Touch state set on ACTION_DOWN: which bound is being dragged, the x and scroll offset that a
     * scroll is measured from, and whether the finger has scrolled, which cancels the tap seek.
     */
    private int touchTarget;
    private float downX;
    private float downOffset;
    private boolean moved;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0x80FFFFFF);
        clipPaint.setColor(0xFF2BC3C1);
        boundPaint.setColor(0xFFFFFFFF);
        boundPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        progressPaint.setColor(0xFFFFC107);
        progressPaint.setStrokeWidth(DensityUtil.dp2px(context, 1));
        // How far in pixels a touch may land from a bound and still grab it. Half of this distance
        // is the scroll threshold.
        touchRange = DensityUtil.dp2px(context, 24);
    }

    /**
     * Shows the whole song selected at zoom 1, and tells the listener both bounds.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        duration = soundFile.framesToMillis(0, soundFile.getNumFrames());
        zoom = 1;
        offsetFrame = 0;
        clipLeft = 0;
        clipRight = duration;
        if (listener != null) {
            listener.onStartChanged(clipLeft);
            listener.onEndChanged(clipRight);
        }
        invalidate();
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The length of one frame, the shortest clip a save writes.
     */
    public long getMinRangeTime() {
        // At 44100 Hz a frame lasts 1024 * 1000 / 44100 = 23 ms.
        return soundFile == null ? 0 : soundFile.getSamplesPerFrame() * 1000L / soundFile.getSampleRate();
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    /**
     * Moves the left bound, kept between 0 and the right bound; with notify the listener hears
     * the value kept.
     */
    public void setClipLeft(int millis, boolean notify) {
        clipLeft = Math.max(0, Math.min(millis, clipRight));
        if (notify && listener != null) {
            listener.onStartChanged(clipLeft);
        }
        invalidate();
    }

    /**
     * Moves the right bound, kept between the left bound and the end.
     */
    public void setClipRight(int millis) {
        // Unlike setClipLeft, this never notifies; moveTo reports onEndChanged after calling it.
        clipRight = Math.min(duration, Math.max(millis, clipLeft));
        invalidate();
    }

    public int getStartFrame() {
        return soundFile.millisToFrame(clipLeft);
    }

    public int getEndFrame() {
        // A right bound at the end takes every frame, so the partial last frame is saved too,
        // whatever the rounding gives.
        return clipRight >= duration ? soundFile.getNumFrames() : soundFile.millisToFrame(clipRight);
    }

    /**
     * Length in ms of the frames a save writes.
     */
    public int getClipDuration() {
        // Based on frames, so it can differ slightly from clipRight - clipLeft because both bounds
        // are rounded to frames.
        return soundFile.framesToMillis(getStartFrame(), getEndFrame() - getStartFrame());
    }

    public boolean canZoomIn() {
        // After doubling, at least two whole frames must stay visible. With 10 frames, zoom 2 can
        // go to 4 (10/4 = 2), but zoom 4 cannot go further (10/8 = 1).
        return soundFile != null && zoom < MAX_ZOOM && soundFile.getNumFrames() / (zoom * 2) >= 2;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoom > 1;
    }

    /**
     * Doubles the scale and brings the left bound near the left edge.
     */
    public void zoomIn() {
        if (canZoomIn()) {
            zoom *= 2;
            // The window starts a tenth of the visible frames before the start frame, then is
            // clamped so it stays within the song.
            setOffsetFrame(getStartFrame() - getVisibleFrames() / 10);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoom /= 2;
            // The wider window may now run past the last frame, so the same offset is clamped
            // again.
            setOffsetFrame(offsetFrame);
        }
    }

    /**
     * The play position; while playing the wave scrolls to keep it in view.
     */
    public void setProgress(int millis) {
        progress = millis;
        if (playing && soundFile != null) {
            float frame = millisToFrames(millis);
            // Once the position leaves the window, the window jumps so the position sits at its
            // left edge instead of scrolling smoothly; the clamp holds it near the end.
            if (frame < offsetFrame || frame > offsetFrame + getVisibleFrames()) {
                setOffsetFrame(frame);
            }
        }
        invalidate();
    }

    /**
     * Shows the play position only while playing.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    private float getVisibleFrames() {
        return soundFile.getNumFrames() / (float) zoom;
    }

    private void setOffsetFrame(float frame) {
        // Clamped to the last full window; at zoom 1 all frames fit, so the offset is 0.
        offsetFrame = Math.max(0, Math.min(frame, soundFile.getNumFrames() - getVisibleFrames()));
        invalidate();
    }

    private float millisToFrames(int millis) {
        // 1000 ms at 44100 Hz is 43.07 frames. The result stays a float so positions inside one
        // frame map to different pixels.
        return millis / 1000f * soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    private float millisToX(int millis) {
        return (millisToFrames(millis) - offsetFrame) * getWidth() / getVisibleFrames();
    }

    private int xToMillis(float x) {
        // Math.max(1, width) avoids dividing by zero before layout, and the result is clamped to
        // the song.
        float frame = offsetFrame + x * getVisibleFrames() / Math.max(1, getWidth());
        int millis = (int) (frame * soundFile.getSamplesPerFrame() * 1000f / soundFile.getSampleRate());
        return Math.max(0, Math.min(duration, millis));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from intercepting the remaining moves of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onTouchChanged(true);
                }
                float leftDistance = Math.abs(x - millisToX(clipLeft));
                float rightDistance = Math.abs(x - millisToX(clipRight));
                // The nearer bound within touchRange is grabbed, and equal distances go to the
                // right bound. With bounds at x 100 and 110, a touch at 105 grabs the right one.
                if (Math.min(leftDistance, rightDistance) > touchRange) {
                    touchTarget = TOUCH_NONE;
                } else {
                    touchTarget = leftDistance < rightDistance ? TOUCH_LEFT : TOUCH_RIGHT;
                }
                downX = x;
                downOffset = offsetFrame;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(x);
                // Only an ACTION_UP that touched no bound and never scrolled seeks; a cancel never
                // seeks.
                if (touchTarget == TOUCH_NONE && !moved && event.getAction() == MotionEvent.ACTION_UP
                        && listener != null) {
                    listener.onSeekTo(xToMillis(x));
                }
                if (listener != null) {
                    listener.onTouchChanged(false);
                }
                return true;
        }
        return false;
    }

    private void moveTo(float x) {
        if (touchTarget == TOUCH_LEFT) {
            setClipLeft(xToMillis(x), true);
        } else if (touchTarget == TOUCH_RIGHT) {
            setClipRight(xToMillis(x));
            if (listener != null) {
                listener.onEndChanged(clipRight);
            }
        } else if (moved || Math.abs(x - downX) > touchRange / 2) {
            moved = true;
            // The wave follows the finger: dragging right by the full width moves the window back
            // by one visible window.
            setOffsetFrame(downOffset - (x - downX) * getVisibleFrames() / Math.max(1, getWidth()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (soundFile == null || getWidth() == 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        float framesPerPixel = getVisibleFrames() / getWidth();
        float centerY = getHeight() / 2f;
        float leftX = millisToX(clipLeft);
        float rightX = millisToX(clipRight);
        for (int x = 0; x < getWidth(); x++) {
            int from = (int) (offsetFrame + x * framesPerPixel);
            // Each column covers at least one frame, so when zoomed in past one frame per pixel,
            // neighbouring columns repeat the same frame.
            int to = Math.max(from + 1, (int) (offsetFrame + (x + 1) * framesPerPixel));
            int gain = 0;
            for (int f = from; f < to && f < gains.length; f++) {
                gain = Math.max(gain, gains[f]);
            }
            // Scaled so a peak of 32768 fills the height, with at least 1 pixel so silence still
            // shows a line.
            float half = Math.max(1, centerY * gain / 32768f);
            canvas.drawLine(x, centerY - half, x, centerY + half, x >= leftX && x <= rightX ? clipPaint : wavePaint);
        }
        canvas.drawLine(leftX, 0, leftX, getHeight(), boundPaint);
        canvas.drawLine(rightX, 0, rightX, getHeight(), boundPaint);
        if (playing) {
            float progressX = millisToX(progress);
            canvas.drawLine(progressX, 0, progressX, getHeight(), progressPaint);
        }
    }

    public interface OnClipChangedListener {
        void onSeekTo(int millis);

        void onTouchChanged(boolean touching);

        void onStartChanged(int millis);

        void onEndChanged(int millis);
    }
}
