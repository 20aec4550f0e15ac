// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * The baseline that centres the paint's text vertically on centerY.
     */
    public static float getBaselineY(Paint paint, float centerY) {
        return PaintUtils.getBaseline(paint, centerY);
    }

    public static float getTextBaseline(Paint paint, float centerY) {
        return PaintUtils.getBaseline(paint, centerY);
    }
}
