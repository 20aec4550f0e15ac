package com.lanrilor.bassbooster.view.recycle;

/**
 * Implemented by adapters whose rows can be dragged to another place.
 */
public interface RecycleItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
