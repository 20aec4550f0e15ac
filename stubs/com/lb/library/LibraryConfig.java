// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.util.Log;

/**
 * Debug switches of the library. Callers read the same switch under two names (debug, DEBUG);
 * LibraryContext.setDebug sets both.
 */
public class LibraryConfig {

    public static boolean debug = false;

    public static boolean DEBUG = false;

    public static void log(String tag, String msg) {
        if (debug || DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        log("LibraryConfig", msg);
    }
}
