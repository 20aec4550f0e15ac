// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.graphics.Paint;

public class PaintUtils {

    /**
     * The baseline that centres the paint's text vertically on centerY.
     */
    public static float getBaseline(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return centerY - (fm.ascent + fm.descent) / 2f;
    }
}
