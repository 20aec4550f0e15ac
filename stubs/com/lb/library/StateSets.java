// Working replacement of the helper library com.lb.library.
package com.lb.library;

/**
 * Drawable state sets.
 */
public class StateSets {

    public static final int[] PRESSED = {android.R.attr.state_pressed};
    public static final int[] DEFAULT = {};
    public static final int[] NORMAL = {};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_DEFAULT = {};
}
