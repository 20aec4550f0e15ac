// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.os.Build;

public class SdkUtil {

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
