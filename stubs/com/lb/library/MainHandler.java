// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler of the main looper.
 */
public class MainHandler {

    private static Handler handler;

    public static synchronized Handler getInstance() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
