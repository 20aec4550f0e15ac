// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.content.res.ColorStateList;

public class ColorStateListUtil {

    /**
     * selected when the view is selected, else normal.
     */
    public static ColorStateList createSelectList(int normal, int selected) {
        return ColorUtil.createColorStateList(normal, selected);
    }

    /**
     * selected when the view is selected, pressed while pressed, else normal.
     */
    public static ColorStateList createCheckList(int normal, int selected, int pressed) {
        return new ColorStateList(new int[][]{ViewStates.SELECTED, StateSets.PRESSED, ViewStates.EMPTY},
                new int[]{selected, pressed, normal});
    }
}
