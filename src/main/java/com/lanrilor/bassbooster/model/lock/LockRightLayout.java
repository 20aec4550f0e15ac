/*
 * Lets the user drag the child with id container to the right and, if the drag is far or fast
 * enough, slides it off the right edge and notifies a listener. onTouchEvent stamps the touch-down
 * time and feeds ViewDragHelper. onViewReleased judges distance and average speed and starts
 * settling. computeScroll advances the settling and calls the listener when a completed slide
 * comes to rest. The container is looked up on every layout, so no drag is captured before the
 * first layout.
 */
package com.lanrilor.bassbooster.model.lock;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class LockRightLayout extends FrameLayout {
    private ViewDragHelper dragHelper;
    /**
     * Set when a release settles the view at the right edge, then read and cleared in
     * computeScroll once settling stops.
     */
    private boolean slideDone;
    private View container;
    /**
     * Wall-clock milliseconds of the last ACTION_DOWN seen by onTouchEvent, used to turn drag
     * distance into an average speed.
     */
    private long touchDownTime;
    private OnSlideCompleteListener slideListener;

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        // The shorter the drag, the faster the release has to be to complete the slide
        private boolean shouldComplete(int finalLeft, int width, float speed) {
            // Speeds are in pixels per millisecond. With width 1080, a release at left 300 fails
            // the 540 and 360 tests but passes 270, so it completes only if speed exceeds 0.6.
            if (finalLeft > width / 2) {
                return true;
            } else if (finalLeft > width / 3) {
                return speed > 0.5f;
            } else if (finalLeft > width / 4) {
                return speed > 0.6f;
            } else if (finalLeft > width / 5) {
                return speed > 0.7f;
            } else if (finalLeft > width / 6) {
                return speed > 1.2f;
            } else {
                return speed > 2.0f;
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xVel, float yVel) {
            float speed = 0f;
            long nowTime = System.currentTimeMillis();
            float elapsed = nowTime - touchDownTime;
            if (elapsed > 0) {
                // Average speed over the whole gesture: 300 px in 400 ms gives 0.75. An elapsed
                // time of 0 leaves speed at 0.
                speed = releasedChild.getLeft() / elapsed;
            }
            if (shouldComplete(releasedChild.getLeft(), getWidth(), speed)) {
                // Settling to x = width moves the view fully past the right edge.
                dragHelper.settleCapturedViewAt(getWidth(), 0);
                slideDone = true;
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
            }
            postInvalidate();
        }

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            return view == container;
        }

        // Keeps the child horizontally within [0, width]
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(Math.max(left, 0), getWidth());
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // A new grab clears any slide that completed but was not yet reported, so only the
            // final resting state counts.
            slideDone = false;
        }

    };

    public LockRightLayout(Context context) {
        this(context, null);
    }

    public LockRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDragHelper();
    }

    private void setupDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // slideDone is cleared here, so a completed slide is reported once.
            if (slideDone && slideListener != null) {
                slideDone = false;
                slideListener.onSlideComplete(container);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            // Cancelling on down or cancel drops any half-finished drag state before the helper
            // decides whether to intercept.
            dragHelper.cancel();
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        container = findViewById(R.id.container);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        }
        dragHelper.processTouchEvent(e);
        // Consuming every event keeps the rest of the gesture flowing to the helper.
        return true;
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener slideListener) {
        this.slideListener = slideListener;
    }

    public interface OnSlideCompleteListener {
        void onSlideComplete(View child);
    }
}
