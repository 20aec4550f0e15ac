// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.os.Build;

public class VersionUtil {

    /**
     * True from Lollipop (API 21) on.
     */
    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
