package com.lanrilor.bassbooster.view.lyric;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface LyricDrawer {
    void draw2(final Canvas canvas);

    /**
     * The arguments are the left, top, right and bottom edges, as LyricView passes them, not a
     * width and height.
     */
    void setBounds(int x, int y, int width, int height);

    void setCurrentTextColor(int currentTextColor);

    void setNormalTextColor(int normalTextColor);

    void setCurrentTextSize(float currentTextSize);

    void setNormalTextSize(float normalTextSize);

    boolean updateTime(final long currentTime);

    boolean handleTouch(final LyricView instance, final MotionEvent motionEvent);

    void setMaxLines(int maxLines);

    void setLineSpacing(float lineSpacing);
}
