package com.lanrilor.bassbooster.view.recycle;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Smooth scroller that brings the target row to the top of the list.
 */
public class TargetPositionScroller extends LinearSmoothScroller {

    public TargetPositionScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
