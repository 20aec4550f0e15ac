/*
 * Keeps an optional empty view in step with the adapter. An observer is registered on whatever
 * adapter is set and calls updateEmptyView on full changes, inserts and removes. setAdapter and
 * setEmptyView call it too, so the view shows exactly while there is no adapter or the adapter has
 * no items.
 */
package com.lanrilor.bassbooster.view.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with an empty view that is shown while the adapter has no items.
 */
public class MusicRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Item range changes and moves keep the count the same, so they need no check.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public MusicRecyclerView(Context context) {
        super(context);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        // The observer leaves the old adapter, so that adapter's later changes no longer toggle
        // the empty view.
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    /**
     * null hides the previous empty view and shows none.
     */
    public void setEmptyView(View emptyView) {
        // Setting the same view again keeps it visible as before; only a view that is replaced is
        // hidden.
        if (this.emptyView != null && this.emptyView != emptyView) {
            this.emptyView.setVisibility(GONE);
        }
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
