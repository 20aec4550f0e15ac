// Working replacement of the helper library com.lb.library.
package com.lb.library;

/**
 * Null-safe equality.
 */
public class ObjectUtil {

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
