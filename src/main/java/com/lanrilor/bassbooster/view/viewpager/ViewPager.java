/*
 * Wraps the support ViewPager so that its page events reach OnPageListeners as item positions. One
 * inner OnPageChangeListener maps each page through the adapter's toItemPosition and passes it on
 * to every listener. It also tracks a dragging flag from the scroll states, which marks selections
 * as made by the user. When the pager comes to rest it calls onScrollIdle after the listeners have
 * heard the state, and subclasses use that hook to move the page. Adapters must come through
 * setAdapter(PagerAdapterBase) for the mapping to work.
 */
package com.lanrilor.bassbooster.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager over a PagerAdapterBase. Its listeners get item positions and learn whether a page
 * was selected by the user's swipe or by code.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public interface OnPageListener {

        void onPageScrolled(int position, float offset, int offsetPixels);

        /**
         * @param byUser true when a swipe of the user selected the page
         */
        void playItemAt(int position, boolean byUser);

        void onPageStateChanged(int state);
    }

    private final List<OnPageListener> pageListeners = new ArrayList<OnPageListener>();
    private PagerAdapterBase adapter;
    /**
     * True from the start of a drag until the pager settles.
     */
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (adapter == null) {
                    return;
                }
                // Each callback walks a copy of the list, so a listener may add or remove
                // listeners while it is being called.
                for (OnPageListener l : new ArrayList<OnPageListener>(pageListeners)) {
                    l.onPageScrolled(adapter.toItemPosition(position), offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (adapter == null) {
                    return;
                }
                for (OnPageListener l : new ArrayList<OnPageListener>(pageListeners)) {
                    // Example: three looping items give pages 0 to 4, and selecting page 4 reports
                    // item (4-1+3)%3 = 0.
                    l.playItemAt(adapter.toItemPosition(position), dragging);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // SETTLING leaves the flag as it was, so a swipe that is let go and then settles
                // still counts as made by the user.
                if (state == SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    dragging = false;
                }
                for (OnPageListener l : new ArrayList<OnPageListener>(pageListeners)) {
                    l.onPageStateChanged(state);
                }
                // dragging is already false here, so a page change made in onScrollIdle reaches
                // playItemAt with byUser false.
                if (state == SCROLL_STATE_IDLE) {
                    onScrollIdle();
                }
            }
        });
    }

    protected void onScrollIdle() {
    }

    public void setAdapter(PagerAdapterBase adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public PagerAdapterBase getPagerAdapter() {
        return adapter;
    }

    public void addPageListener(OnPageListener listener) {
        if (!pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public void removePageListener(OnPageListener listener) {
        pageListeners.remove(listener);
    }

    /**
     * Shows the item at position. Positions outside the items, such as -1, are ignored.
     */
    public void setCurrentPosition(int position, boolean smooth) {
        // Bounds are checked against items, not pages, so the extra loop pages can't be chosen
        // this way.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        setCurrentItem(adapter.toPagePosition(position), smooth);
    }

    public int getCurrentPosition() {
        // -1 when no adapter is set.
        return adapter == null ? -1 : adapter.toItemPosition(getCurrentItem());
    }
}
