// Working replacement of the helper library com.lb.library.
package com.lb.library;

import java.io.Closeable;

public class CloseUtils {

    /**
     * Closes each non-null item, ignoring failures.
     */
    public static void close(Closeable... items) {
        if (items == null) {
            return;
        }
        for (Closeable item : items) {
            IOUtils.closeQuietly(item);
        }
    }

    public static void closeAll(Closeable... items) {
        close(items);
    }
}
