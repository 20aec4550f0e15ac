// Working replacement of the helper library com.lb.library.
package com.lb.library;

/**
 * Drawable state sets.
 */
public class ViewStates {

    public static final int[] SELECTED = {android.R.attr.state_selected};
    public static final int[] EMPTY = {};
}
