// Working replacement of the helper library com.lb.library.
package com.lb.library;

public class TimeUtils {

    /**
     * The value stored in the integer setup_time columns: the time itself, in milliseconds.
     */
    public static long toStoredTime(long millis) {
        return millis;
    }

    public static long formatTime(long millis) {
        return toStoredTime(millis);
    }
}
