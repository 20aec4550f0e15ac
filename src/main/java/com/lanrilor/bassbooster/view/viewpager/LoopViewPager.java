package com.lanrilor.bassbooster.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager that wraps around: swiping past the last item shows the first one and back. The
 * adapter gets an extra page at each end; once the pager settles on one of them, it jumps without
 * animation to the real page of the same item.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapterBase adapter) {
        adapter.setLoop(true);
        super.setAdapter(adapter);
        if (adapter.isLooping()) {
            setCurrentItem(1, false);
        }
    }

    @Override
    protected void onScrollIdle() {
        PagerAdapterBase adapter = getPagerAdapter();
        if (adapter == null || !adapter.isLooping()) {
            return;
        }
        int page = getCurrentItem();
        if (page == 0 || page == adapter.getCount() - 1) {
            setCurrentPosition(adapter.toItemPosition(page), false);
        }
    }
}
