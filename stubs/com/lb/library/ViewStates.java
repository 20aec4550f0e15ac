// Working replacement of the helper library com.lb.library (no maker's code recalled; written from its callers).
package com.lb.library;

/**
 * Drawable state sets.
 */
public class ViewStates {

    public static final int[] SELECTED = {android.R.attr.state_selected};
    public static final int[] EMPTY = {};
}
