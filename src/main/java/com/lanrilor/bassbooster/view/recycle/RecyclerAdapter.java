package com.lanrilor.bassbooster.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter base whose rows are RecyclerViewHolders: creation goes to createItemHolder and binding
 * to bindItemHolder, unless a subclass overrides the RecyclerView methods itself.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {

    public abstract RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType);

    public void bindItemHolder(RecyclerViewHolder holder, int position) {
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
