// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.content.Context;

public class SystemBarUtil {

    /**
     * The status bar height from the system resources, 0 where it has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
