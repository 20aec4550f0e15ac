package com.lanrilor.bassbooster.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that works with item holders instead of raw views. A refresh rebinds only the live
 * pages whose content went stale. When a LoopViewPager owns it, one extra page is placed at each
 * end, so the pager can wrap around.
 */
public abstract class PagerAdapterBase extends PagerAdapter {

    private final List<PagerItemHolder> holders = new ArrayList<PagerItemHolder>();
    private boolean loop;

    public abstract int getItemCount();

    public abstract PagerItemHolder createHolder(int position);

    public abstract void bindHolder(PagerItemHolder holder);

    /**
     * True when the holder shows something else than the data at its position.
     */
    public abstract boolean needsRebind(PagerItemHolder holder);

    /**
     * The holders of the pages that currently exist.
     */
    public List<PagerItemHolder> getHolders() {
        return holders;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    void setLoop(boolean loop) {
        this.loop = loop;
    }

    boolean isLooping() {
        return loop && getItemCount() > 1;
    }

    /**
     * Pager page to item position: with looping, page 0 shows the last item and page n+1 the first.
     */
    int toItemPosition(int pagePosition) {
        if (!isLooping()) {
            return pagePosition;
        }
        int count = getItemCount();
        return (pagePosition - 1 + count) % count;
    }

    int toPagePosition(int itemPosition) {
        return isLooping() ? itemPosition + 1 : itemPosition;
    }

    @Override
    public final int getCount() {
        return isLooping() ? getItemCount() + 2 : getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PagerItemHolder holder = createHolder(toItemPosition(position));
        holder.pagePosition = position;
        holder.position = toItemPosition(position);
        bindHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PagerItemHolder holder = (PagerItemHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((PagerItemHolder) object).itemView;
    }

    /**
     * Pages past the new end are dropped; the others keep their place and are rebound when stale.
     */
    @Override
    public int getItemPosition(Object object) {
        PagerItemHolder holder = (PagerItemHolder) object;
        if (holder.pagePosition >= getCount()) {
            return POSITION_NONE;
        }
        holder.position = toItemPosition(holder.pagePosition);
        if (needsRebind(holder)) {
            bindHolder(holder);
        }
        return POSITION_UNCHANGED;
    }

    public static class PagerItemHolder {

        public final View itemView;
        private int position;
        private int pagePosition;

        public PagerItemHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The item position this page shows.
         */
        public int getPosition() {
            return position;
        }
    }
}
