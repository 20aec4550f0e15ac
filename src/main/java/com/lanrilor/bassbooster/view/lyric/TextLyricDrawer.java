/*
 * Draws a fixed message instead of timed lyrics: the text is split at newlines, wrapped to the
 * bounds width and centered as a block. An optional icon follows the last line and acts as a
 * button. draw lays out the text and repositions the icon on every call, and handleTouch tests a
 * press against those icon bounds and calls the click listener on release. Time, the current-line
 * colour and the normal text size are ignored. One paint draws everything, sized by
 * setCurrentTextSize and coloured by setNormalTextColor.
 */
package com.lanrilor.bassbooster.view.lyric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.PaintUtils;
import com.lb.library.StateSets;
import com.lanrilor.bassbooster.model.lyric.LyricUtils;

import java.util.ArrayList;
import java.util.List;

public class TextLyricDrawer implements LyricDrawer {

    private final List<String> lines;
    private String text;
    private Paint paint;
    private float lineSpacing;
    private Drawable icon;
    private View.OnClickListener clickListener;
    /**
     * Set on ACTION_DOWN inside the icon and cleared on ACTION_UP or ACTION_CANCEL; it picks the
     * icon's pressed or normal state set when drawing.
     */
    private boolean pressed;
    private Rect bounds;
    private int drawnCount;
    private int maxLines = -1;

    public TextLyricDrawer(String text) {
        this(text, null, null);
    }

    public TextLyricDrawer(String text, Drawable icon, View.OnClickListener clickListener) {
        this.text = text;
        this.icon = icon;
        this.clickListener = clickListener;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lines = new ArrayList<>();
        lineSpacing = paint.getFontSpacing();
    }

    private void drawTextWithIcon(Canvas canvas) {
        List<String> lines = this.lines;
        lines.clear();
        String[] paragraphs = text.split("\n");
        for (String paragraph : paragraphs) {
            LyricUtils.wrapText(paint, paragraph, bounds.width(), lines);
        }
        Paint paint = this.paint;
        float height = paint.getTextSize();
        // Example: two lines at 28 with spacing 6 give 2*28 + 6 = 62, so the first line's middle
        // is 31 - 14 = 17 above the centre.
        float entireHeight = height * lines.size() + lineSpacing * (lines.size() - 1);
        float y = bounds.centerY() - entireHeight / 2 + height / 2;
        // Gap in pixels between the end of the last line and the icon.
        float padding = 4;
        float iconOffset = 0, iconWidth = 0, iconHeight = 0;
        if (icon != null) {
            iconWidth = icon.getBounds().width();
            iconOffset = iconWidth + padding;
        }
        if (icon != null) {
            iconHeight = icon.getBounds().height();
        }
        // With no wrapped lines the loop never runs, so neither the text nor the icon is drawn.
        for (int i = 0; i < lines.size(); ++i) {
            String line = lines.get(i);
            // The paint keeps the default left alignment, so x is each line's left edge and the
            // measured width is needed to center the line.
            float width = paint.measureText(line);
            float x;
            if (i == lines.size() - 1) {
                // Shifting left by half of icon width plus padding centers text and icon together.
                // Example: width 100, icon 40 and padding 4 give x = centre - 72, and the icon
                // spans centre + 32 to centre + 72.
                x = bounds.centerX() - width / 2 - iconOffset / 2;
                if (icon != null) {
                    icon.setState(pressed ? StateSets.PRESSED : StateSets.NORMAL);
                    // The icon sits right of the last line, centered on it vertically. Its own
                    // bounds move, so a state list's child follows and handleTouch tests them.
                    int left = (int) (x + width + padding), top = (int) (y - iconHeight / 2);
                    icon.setBounds(left, top, left + (int) iconWidth, top + (int) iconHeight);
                    icon.getCurrent().draw(canvas);
                }
            } else {
                x = bounds.centerX() - width / 2;
            }
            canvas.drawText(lines.get(i), x, PaintUtils.getBaseline(paint, y), paint);
            y += lineSpacing + height;
            ++drawnCount;
            if (maxLines > 0 && drawnCount >= maxLines) {
                return;
            }
        }
    }

    /**
     * Left empty: the single paint takes its colour from setNormalTextColor.
     */
    @Override
    public void setCurrentTextColor(int currentTextColor) {

    }

    @Override
    public void setCurrentTextSize(float currentTextSize) {
        paint.setTextSize(currentTextSize);
        // An icon with no width yet gets a square 1.5 times the text size, for example 42 for 28.
        // Without this it would take no space and catch no touches.
        if (icon != null && icon.getBounds().width() == 0) {
            int iconSize = (int) (1.5f * currentTextSize);
            icon.setBounds(0, 0, iconSize, iconSize);
        }
    }

    @Override
    public void setNormalTextSize(float normalTextSize) {
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bounds == null || bounds.width() <= 0) {
            return;
        }
        drawnCount = 0;
        drawTextWithIcon(canvas);
    }

    /**
     * The text does not depend on time, so a time change never makes LyricView redraw.
     */
    @Override
    public boolean updateTime(long currentTime) {
        return false;
    }

    @Override
    public boolean handleTouch(LyricView view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The gesture is claimed only when the press lands on the icon. Returning false on
                // ACTION_DOWN means the view gets no further events of that gesture.
                pressed = icon != null && icon.getBounds().contains((int) motionEvent.getX(), (int) motionEvent.getY());
                if (pressed) {
                    view.postInvalidate();
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                // The click needs only a press that started on the icon; the release position is
                // not tested.
                if (pressed && clickListener != null) {
                    clickListener.onClick(view);
                }
            }
            // fall through: releasing also clears the pressed state
            case MotionEvent.ACTION_CANCEL: {
                // Returns true and redraws only when a press was active, so the icon returns to
                // its normal state.
                if (pressed) {
                    pressed = false;
                    view.postInvalidate();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public void setNormalTextColor(int normalTextColor) {
        paint.setColor(normalTextColor);
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        // Negative means the paint's font spacing at its current size, so the text size should be
        // set first.
        this.lineSpacing = lineSpacing >= 0 ? lineSpacing : paint.getFontSpacing();
    }
}
