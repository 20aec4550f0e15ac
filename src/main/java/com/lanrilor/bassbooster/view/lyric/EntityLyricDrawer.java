/*
 * Draws a timed lyric centered in its bounds: the line found for the current time is wrapped and
 * centered vertically, earlier lines stack upward from its top and later lines downward from its
 * bottom, each step fainter. draw runs these three passes in that order. The passes share the
 * lines buffer, which each one clears before refilling, and the drawnCount tally that the line cap
 * is tested against. The line at the current time uses normalPaint, sized by setNormalTextSize and
 * coloured by setCurrentTextColor. The surrounding lines use currentPaint, sized by
 * setCurrentTextSize and coloured by setNormalTextColor.
 */
package com.lanrilor.bassbooster.view.lyric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.lb.library.PaintUtils;
import com.lanrilor.bassbooster.entity.Lyric;
import com.lanrilor.bassbooster.entity.LyricLine;
import com.lanrilor.bassbooster.model.lyric.LyricUtils;

import java.util.ArrayList;
import java.util.List;

public class EntityLyricDrawer implements LyricDrawer {

    /**
     * Scratch buffer for wrapped text, reused by every pass of a draw. Each pass clears it first,
     * so a pass must be done with its contents before the next one starts.
     */
    private final List<String> lines;
    private Lyric lyricTrack;
    private Paint currentPaint;
    private Paint normalPaint;
    private float lineSpacing;
    private Rect bounds;
    /**
     * Lines drawn so far in the current draw. It is reset at the start of draw and shared by all
     * three passes, so maxLines caps their total and past lines use the budget before upcoming
     * ones.
     */
    private int drawnCount;
    private long currentTime = 25000;
    /**
     * Zero or less means no cap, since each pass stops early only when maxLines is positive.
     */
    private int maxLines = -1;

    public EntityLyricDrawer() {
        this(null);
    }

    public EntityLyricDrawer(Lyric lyric) {
        lyricTrack = lyric;

        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setTextAlign(Paint.Align.CENTER);

        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextAlign(Paint.Align.CENTER);

        lines = new ArrayList<>();
        // Starts as the font spacing of a fresh paint until setLineSpacing replaces it.
        lineSpacing = currentPaint.getFontSpacing();
    }

    /**
     * y is the top of the block. Adding half the text size gives the first line's vertical middle,
     * and each later line sits one text size plus one spacing lower.
     */
    private void drawCenteredLines(Canvas canvas, List<String> lines, float x, float y) {
        if (lines.isEmpty()) {
            return;
        }
        float height = normalPaint.getTextSize();
        y += height / 2;
        for (String line : lines) {
            canvas.drawText(line, x, PaintUtils.getBaseline(normalPaint, y), normalPaint);
            y += lineSpacing + height;
            ++drawnCount;
            // The cap is tested after drawing, so the line that reaches maxLines is still drawn.
            if (maxLines > 0 && drawnCount >= maxLines) {
                return;
            }
        }
    }

    /**
     * Wraps every line before currentIndex, then draws the wrapped lines from last to first,
     * moving up from just above lineY, the top of the current block. It stops at whichever comes
     * first: the next middle rising above topY, alpha dropping below 20, or the line cap.
     */
    private void drawPastLines(Canvas canvas, List<String> lines, int currentIndex, float x, float lineY) {
        // The alpha: 220 for the nearest line, minus 20 per line, so at most 11 earlier lines show.
        int alpha = 240;
        float y;
        Paint paint = currentPaint;
        float height = paint.getTextSize();
        // Highest allowed middle, one spacing plus half a line below the top edge, so the top
        // margin equals the line spacing.
        float topY = bounds.top + lineSpacing + height / 2;
        y = lineY - lineSpacing - height / 2;

        lines.clear();
        for (int i = 0; i < currentIndex; ++i) {
            LyricLine l = lyricTrack.getLine(i);
            String text = l.getText();
            String[] paragraphs = text.split("\n");
            for (String paragraph : paragraphs) {
                LyricUtils.wrapText(paint, paragraph, bounds.width(), lines);
            }
        }
        if (lines.isEmpty() == false) {
            for (int i = lines.size() - 1; i >= 0; --i) {
                if (y < topY) {
                    return;
                }
                alpha -= 20;
                if (alpha < 20) {
                    return;
                }
                paint.setAlpha(alpha);
                String s = lines.get(i);
                canvas.drawText(s, x, PaintUtils.getBaseline(normalPaint, y), paint);
                y -= lineSpacing + height;
                ++drawnCount;
                if (maxLines > 0 && drawnCount >= maxLines) {
                    return;
                }
            }
        }
    }

    /**
     * Mirrors drawPastLines downward: it wraps every line after currentIndex and draws them in
     * order from just below lineY, the bottom of the current block. It stops when a middle passes
     * cutoffY, alpha drops below 20, or the cap is hit.
     */
    private void drawUpcomingLines(Canvas canvas, List<String> lines, int currentIndex, float x, float lineY) {
        // The alpha: 235 for the nearest line, minus 20 per line, stopping below 20, so at most 11
        // later lines show.
        int alpha = 255;
        float y;
        Paint paint = currentPaint;
        float height = paint.getTextSize();
        float cutoffY = bounds.bottom - lineSpacing - height / 2;
        // The first middle sits one spacing plus half a line below the block, the same gap
        // drawPastLines leaves above it.
        y = lineY + (lineSpacing + height / 2);

        lines.clear();
        for (int i = currentIndex + 1; i < lyricTrack.getLineCount(); ++i) {
            LyricLine l = lyricTrack.getLine(i);
            String text = l.getText();
            String[] paragraphs = text.split("\n");
            for (String paragraph : paragraphs) {
                LyricUtils.wrapText(paint, paragraph, bounds.width(), lines);
            }
        }
        if (lines.isEmpty() == false) {
            for (String s : lines) {
                if (y > cutoffY) {
                    return;
                }
                alpha -= 20;
                if (alpha < 20) {
                    return;
                }
                paint.setAlpha(alpha);
                canvas.drawText(s, x, PaintUtils.getBaseline(normalPaint, y), paint);
                y += lineSpacing + height;
                ++drawnCount;
                if (maxLines > 0 && drawnCount >= maxLines) {
                    return;
                }
            }
        }
    }

    @Override
    public void setCurrentTextSize(float currentTextSize) {
        currentPaint.setTextSize(currentTextSize);
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Stored as given. draw skips all drawing while no bounds are set or the width is zero or
     * negative.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        if (lyricTrack == null || lyricTrack.getLineCount() == 0) {
            return;
        }
        if (bounds == null || bounds.width() <= 0) {
            return;
        }

        // Calculate lines from entity, account for word wrap
        drawnCount = 0;
        // The index from getLineIndex selects the current line and splits the track into earlier
        // and later lines for the other two passes.
        int currentIndex = lyricTrack.getLineIndex(currentTime);
        LyricLine currentSentence = lyricTrack.getLine(currentIndex);
        List<String> lines = this.lines;
        lines.clear();
        Paint paint = normalPaint;
        String text = currentSentence.getText();
        {
            // Explicit newlines split the text into paragraphs, and each paragraph is wrapped to
            // the bounds width into the shared list, so one lyric line can become several drawn
            // lines.
            String[] paragraphs = text.split("\n");
            for (String paragraph : paragraphs) {
                LyricUtils.wrapText(paint, paragraph, bounds.width(), lines);
            }
        }
        float x = bounds.centerX();
        float y;
        float entireHeight;
        if (lines.isEmpty() == false) {
            float fontHeight = normalPaint.getTextSize();
            // Example: three wrapped lines at size 32 with spacing 8 give 3*32 + 2*8 = 112, so the
            // block starts 56 above the centre.
            entireHeight = fontHeight * lines.size() + lineSpacing * (lines.size() - 1);
            y = bounds.centerY() - entireHeight / 2;
            drawCenteredLines(canvas, lines, x, y);
            // entireHeight now holds the block's bottom (centre + 56 in the example), where
            // drawUpcomingLines starts, while y stays the top for drawPastLines.
            entireHeight += y;
        } else {
            // With no wrapped text, both neighbouring passes are anchored at the vertical centre.
            entireHeight = y = bounds.centerY();
        }
        // Must run after drawCenteredLines, because it clears the shared list that held the
        // current line's text.
        drawPastLines(canvas, lines, currentIndex, x, y);
        drawUpcomingLines(canvas, lines, currentIndex, x, entireHeight);
    }

    /**
     * Returns true only when the time differs, and LyricView redraws only then.
     */
    @Override
    public boolean updateTime(long currentTime) {
        if (this.currentTime == currentTime) {
            return false;
        }
        this.currentTime = currentTime;
        return true;
    }

    /**
     * Touches are never consumed, so LyricView.onTouchEvent returns false for them.
     */
    @Override
    public boolean handleTouch(LyricView view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void setNormalTextSize(float normalTextSize) {
        normalPaint.setTextSize(normalTextSize);
    }

    @Override
    public void setNormalTextColor(int normalTextColor) {
        currentPaint.setColor(normalTextColor);
    }

    /**
     * A negative value takes currentPaint's font spacing at the size set at call time, so the size
     * must be set first, as LyricView.setLyricDrawer does.
     */
    @Override
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing >= 0 ? lineSpacing : currentPaint.getFontSpacing();
    }

    @Override
    public void setCurrentTextColor(int currentTextColor) {
        normalPaint.setColor(currentTextColor);
    }
}
