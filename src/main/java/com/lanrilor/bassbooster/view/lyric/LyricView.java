/*
 * Holds the lyric style read from XML attributes and the playback time, and delegates drawing and
 * touch handling to a pluggable LyricDrawer. setLyricDrawer pushes every stored setting and the
 * content bounds into the drawer before keeping it. After that, size changes, colour changes and
 * time updates are forwarded and trigger a redraw. Under an AT_MOST height, the view sizes itself
 * to fit a number of lines.
 */
package com.lanrilor.bassbooster.view.lyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class LyricView extends View {

    private long currentTime;
    private LyricDrawer lyricDrawer;
    private int normalTextColor = -1;
    private int currentTextColor = -1;
    /**
     * -1 means no line cap in the drawers and a six-line height in onMeasure.
     */
    private int maxLines = -1;
    private float currentTextSize;
    private float normalTextSize;
    private float lineSpacing;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        currentTextSize = 28;
        normalTextSize = 32;
        // Negative spacing tells the drawers and onMeasure to use the font spacing at the current
        // text size.
        lineSpacing = -1;

        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
            // Dimensions are read as whole pixels, and the preset values are kept where an
            // attribute is absent.
            currentTextSize = t.getDimensionPixelSize(R.styleable.LyricView_lrcCurrentTextSize, (int) currentTextSize);
            normalTextSize = t.getDimensionPixelSize(R.styleable.LyricView_lrcNormalTextSize, (int) normalTextSize);
            lineSpacing = t.getDimensionPixelSize(R.styleable.LyricView_lrcLineSpacing, (int) lineSpacing);
            normalTextColor = t.getColor(R.styleable.LyricView_lrcNormalTextColor, normalTextColor);
            currentTextColor = t.getColor(R.styleable.LyricView_lrcCurrentTextColor, currentTextColor);
            maxLines = t.getInt(R.styleable.LyricView_lrcMaxLines, maxLines);
            t.recycle();
        }
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lyricDrawer != null) {
            lyricDrawer.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Only an AT_MOST height is replaced; EXACTLY and UNSPECIFIED specs reach super unchanged.
        if (mode == MeasureSpec.AT_MOST) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int maxLines = this.maxLines > 0 ? this.maxLines : 6;
            // Example: 6 lines of 32 px with 8 px spacing give 6*32 + 7*8 = 248 px, since spacing
            // counts above, between and below the lines.
            // A negative lineSpacing is the font spacing at the current size, as in the drawers.
            Paint paint = new Paint();
            paint.setTextSize(currentTextSize);
            float spacing = lineSpacing >= 0 ? lineSpacing : paint.getFontSpacing();
            // Line height comes from normalTextSize while the fallback spacing is measured at
            // currentTextSize.
            int entireHeight = (int) (maxLines * normalTextSize + (maxLines + 1) * spacing);
            // A size of zero leaves the computed height unclamped; otherwise the view never
            // exceeds what the parent offers.
            if (height > 0) {
                entireHeight = Math.min(entireHeight, height);
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(entireHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (lyricDrawer != null) {
            // Bounds are the content area inside the padding, in view coordinates.
            lyricDrawer.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lyricDrawer != null) {
            // The drawer's answer is returned as is, so super never sees the event while a drawer
            // is set.
            return lyricDrawer.handleTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    public void setCurrentTextColor(int currentTextColor) {
        // Stored even without a drawer so that setLyricDrawer can apply it later; a redraw is
        // requested only when a drawer exists.
        this.currentTextColor = currentTextColor;
        if (lyricDrawer != null) {
            lyricDrawer.setCurrentTextColor(currentTextColor);
            postInvalidate();
        }
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        // The time is kept for a later drawer, and a redraw happens only when the drawer reports a
        // change.
        if (lyricDrawer != null && lyricDrawer.updateTime(currentTime)) {
            postInvalidate();
        }
    }

    /**
     * The drawer must not be null. Text size is set before spacing so that a negative spacing
     * measures the font at that size. If this is called before layout, the bounds have
     * non-positive width, and the drawers skip drawing until onSizeChanged supplies real bounds.
     */
    public void setLyricDrawer(LyricDrawer lyricDrawer) {
        lyricDrawer.setCurrentTextColor(currentTextColor);
        lyricDrawer.setNormalTextColor(normalTextColor);
        lyricDrawer.setCurrentTextSize(currentTextSize);
        lyricDrawer.setNormalTextSize(normalTextSize);
        lyricDrawer.setLineSpacing(lineSpacing);
        lyricDrawer.setMaxLines(maxLines);
        lyricDrawer.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        lyricDrawer.updateTime(currentTime);

        // Stored last, so onDraw and onTouchEvent only reach a drawer that has already received
        // every setting.
        this.lyricDrawer = lyricDrawer;
        postInvalidate();
    }
}
