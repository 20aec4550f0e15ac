/*
 * Drives row dragging in a RecyclerView for an ItemTouchHelper. getMovementFlags and canDropOver
 * ask the optional listener which positions take part. onMove passes each step of a drag to an
 * adapter that implements RecycleItemMoveListener and then tells the RecyclerView of the move.
 * onSelectedChanged and clearView tell a RecycleItemTouchListener holder when its drag starts and
 * ends.
 */
package com.lanrilor.bassbooster.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Vertical drag to reorder rows, without swipe. Moves go to the adapter (RecycleItemMoveListener)
 * and drag start/end to the holder (RecycleItemTouchListener). The listener, when given, decides
 * which positions may be dragged or dropped on.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchCallbackListener {

        boolean isDraggable(int position);
    }

    /**
     * May be null; then every position can be dragged and dropped on, as isDraggable shows.
     */
    private ItemTouchCallbackListener listener;
    private boolean dragEnabled = true;

    public ItemTouchCallback(ItemTouchCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * false leaves long-press dragging off; drags then start through ItemTouchHelper.startDrag.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    private boolean isDraggable(int position) {
        return listener == null || listener.isDraggable(position);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows the listener refuses get no drag flags, so ItemTouchHelper never picks them up; a
        // holder without an adapter position passes -1 to the listener.
        int dragFlags = isDraggable(viewHolder.getAdapterPosition()) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // The target is checked too, so a dragged row cannot pass over a row that may not be
        // dragged.
        return isDraggable(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The adapter's own list is reordered before notifyItemMoved, so the data and the shown
        // order stay in step; an adapter without the interface only sees the rows move.
        if (adapter instanceof RecycleItemMoveListener) {
            ((RecycleItemMoveListener) adapter).onItemMove(from, to);
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof RecycleItemTouchListener) {
            ((RecycleItemTouchListener) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RecycleItemTouchListener) {
            ((RecycleItemTouchListener) viewHolder).onItemClear();
        }
    }
}
