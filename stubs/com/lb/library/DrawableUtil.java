// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

public class DrawableUtil {

    /**
     * A rounded rectangle filled with fillColor and outlined stroke px wide in strokeColor.
     */
    public static Drawable createRoundRect(int radius, int stroke, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setStroke(stroke, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    /**
     * pressed colour while pressed, normal colour otherwise.
     */
    public static Drawable createSelector(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(StateSets.PRESSED, new ColorDrawable(pressed));
        drawable.addState(StateSets.DEFAULT, new ColorDrawable(normal));
        return drawable;
    }

    /**
     * As createSelector, with rounded corners.
     */
    public static Drawable createRoundSelector(int normal, int pressed, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(StateSets.PRESSED, roundRect(pressed, radius));
        drawable.addState(StateSets.DEFAULT, roundRect(normal, radius));
        return drawable;
    }

    /**
     * A round play/pause background: pressed colour while pressed, normal colour otherwise.
     */
    public static Drawable createStateDrawable(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(StateSets.PRESSED, oval(pressed));
        drawable.addState(StateSets.DEFAULT, oval(normal));
        return drawable;
    }

    /**
     * A progress track: layer android.R.id.background in bgColor and layer android.R.id.progress,
     * a ClipDrawable in progressColor, both with corner radius radius.
     */
    public static Drawable createProgressDrawable(int bgColor, int progressColor, int radius) {
        Drawable background = roundRect(bgColor, radius);
        Drawable progress = new ClipDrawable(roundRect(progressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{background, progress});
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        return layer;
    }

    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
