// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.content.res.ColorStateList;

public class ColorUtil {

    /**
     * selected when the view is selected, else normal.
     */
    public static ColorStateList createColorStateList(int normal, int selected) {
        return new ColorStateList(new int[][]{ViewStates.SELECTED, ViewStates.EMPTY}, new int[]{selected, normal});
    }

    public static ColorStateList createSelectedStateList(int normal, int selected) {
        return createColorStateList(normal, selected);
    }
}
