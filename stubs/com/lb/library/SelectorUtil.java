// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.content.res.AppCompatResources;

public class SelectorUtil {

    /**
     * res[1] while the view is selected, res[0] otherwise.
     */
    public static Drawable createSelectedDrawable(Context context, int[] res) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(ViewStates.SELECTED, AppCompatResources.getDrawable(context, res[1]));
        drawable.addState(ViewStates.EMPTY, AppCompatResources.getDrawable(context, res[0]));
        return drawable;
    }

    public static Drawable createDrawableSelector(Context context, int[] res) {
        return createSelectedDrawable(context, res);
    }

    public static ColorStateList createColorStateList(int normal, int selected) {
        return ColorUtil.createColorStateList(normal, selected);
    }

    public static ColorStateList createSelectedColorList(int normal, int selected) {
        return ColorUtil.createColorStateList(normal, selected);
    }
}
