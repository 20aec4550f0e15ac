// Working replacement of the helper library com.lb.library (no maker's code recalled; written from its callers).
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
