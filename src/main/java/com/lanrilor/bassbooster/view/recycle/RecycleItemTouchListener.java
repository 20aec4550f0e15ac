package com.lanrilor.bassbooster.view.recycle;

/**
 * Implemented by row holders that show when they are being dragged.
 */
public interface RecycleItemTouchListener {

    void onItemSelected();

    void onItemClear();
}
