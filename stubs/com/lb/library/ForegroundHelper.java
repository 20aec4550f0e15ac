// Working replacement of the helper library com.lb.library.
package com.lb.library;

/**
 * Told when the app comes to the foreground. Nothing in the app waits on it, so there is nothing
 * to do here.
 */
public class ForegroundHelper {

    public static void onForeground() {
    }
}
