// Working replacement of the helper library com.lb.library (no maker's code recalled; written from its callers).
package com.lb.library;

import android.os.Build;

public class SdkUtil {

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
