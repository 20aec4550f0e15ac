/*
 * Shows an image button that jumps the bound list to a stored position. When the RecyclerView
 * starts moving, refreshVisibility shows the button if it is allowed, the position is not negative
 * and the list can scroll. The button then fades out after 2 seconds. Tapping it smooth-scrolls to
 * the position, shows a toast and hides the button at once. setPosition, setAllowShown and
 * unbinding only hide the button and never show it.
 */
package com.lanrilor.bassbooster.view.index;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lb.library.SimpleAnimationListener;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.view.recycle.MusicRecyclerView;
import com.lanrilor.bassbooster.view.recycle.TargetPositionScroller;

public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    private RecyclerView recyclerView;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The fade starts only while the button is visible, and its listener sets GONE when
            // the 100 ms animation ends.
            if (getVisibility() == View.VISIBLE)
                startAnimation(fadeOutAnimation);
        }
    };

    /**
     * Starts at 0, so until setPosition runs, the first row counts as a valid target.
     */
    private int position;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only a drag or settle reveals the button, and going idle leaves the pending fade in
            // charge.
            if (newState != RecyclerView.SCROLL_STATE_IDLE)
                refreshVisibility();
        }
    };

    private boolean allowShown = true;

    private Animation fadeOutAnimation;

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(100);
        fadeOutAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        setOnClickListener(this);
    }

    private boolean canScroll() {
        if (recyclerView != null) {
            // A list that cannot scroll either way keeps the button hidden.
            if (recyclerView.canScrollVertically(1))
                return true;
            else if (recyclerView.canScrollVertically(-1))
                return true;
        }
        return false;
    }

    private void refreshVisibility() {
        boolean canShown = allowShown && position >= 0 && canScroll();

        if (canShown) {
            // Any running fade is cleared before showing, and re-posting the hide restarts the
            // 2-second timer on every non-idle scroll state.
            clearAnimation();
            setVisibility(VISIBLE);

            removeCallbacks(hideRunnable);

            postDelayed(hideRunnable, 2000);
        } else {
            clearAnimation();
            setVisibility(GONE);

            removeCallbacks(hideRunnable);
        }
    }

    private void hideWhenNotNeeded() {
        boolean canShown = allowShown && position >= 0 && canScroll();

        if (!canShown) {
            clearAnimation();
            setVisibility(GONE);

            removeCallbacks(hideRunnable);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (this.recyclerView != null)
            this.recyclerView.addOnScrollListener(scrollListener);
        else
            hideWhenNotNeeded();
    }

    public void unbindRecyclerView(MusicRecyclerView recyclerView) {
        // Only the currently bound list can be unbound, and a different instance is ignored.
        if (this.recyclerView == null || this.recyclerView != recyclerView)
            return;

        this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = null;

        hideWhenNotNeeded();
    }

    @Override
    public void onClick(View v) {
        if (position < 0 || !allowShown) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The layout manager is cast to LinearLayoutManager without a check.
        TargetPositionScroller positionScroller = new TargetPositionScroller(recyclerView.getContext());
        positionScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(positionScroller);
        ToastUtil.show(getContext(), R.string.local_succeed);
        removeCallbacks(hideRunnable);
        // Hides the button now instead of waiting for the delay.
        hideRunnable.run();
    }

    public void setAllowShown(boolean allowShown) {
        // An unchanged flag returns early without re-checking visibility.
        if (this.allowShown == allowShown) return;
        this.allowShown = allowShown;
        hideWhenNotNeeded();
    }

    public void setPosition(int position) {
        this.position = position;
        hideWhenNotNeeded();
    }
}
