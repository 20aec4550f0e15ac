// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.util.Log;

/**
 * Debug switch of the library, set by LibraryContext.setDebug.
 */
public class LibraryConfig {

    public static boolean DEBUG = false;

    public static void log(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        log("LibraryConfig", msg);
    }
}
