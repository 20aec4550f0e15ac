/*
 * Contract through which LyricView hands a drawer its style, content bounds and playback time,
 * delegates drawing and touches, and redraws after a time update only when updateTime returns
 * true.
 */
package com.lanrilor.bassbooster.view.lyric;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface LyricDrawer {
    void draw(final Canvas canvas);

    void setBounds(int left, int top, int right, int bottom);

    void setCurrentTextColor(int currentTextColor);

    void setNormalTextColor(int normalTextColor);

    void setCurrentTextSize(float currentTextSize);

    void setNormalTextSize(float normalTextSize);

    boolean updateTime(final long currentTime);

    /**
     * The result is returned unchanged from LyricView.onTouchEvent.
     */
    boolean handleTouch(final LyricView view, final MotionEvent motionEvent);

    void setMaxLines(int maxLines);

    void setLineSpacing(float lineSpacing);
}
