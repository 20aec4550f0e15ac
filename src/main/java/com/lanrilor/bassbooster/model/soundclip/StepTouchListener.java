/*
 * Turns a press-and-hold on an enabled view into repeated step calls. OnStepListener.onStep fires
 * once on ACTION_DOWN, then repeatTask, which reposts itself on the pressed view, fires 400 ms
 * later and every 150 ms after that, until ACTION_UP or ACTION_CANCEL removes it. For example, a
 * 700 ms hold steps at 0, 400, 550 and 700 ms, four steps in all.
 */
package com.lanrilor.bassbooster.model.soundclip;

import android.view.MotionEvent;
import android.view.View;

/**
 * Steps once when an enabled view is pressed, then again every REPEAT_INTERVAL after a short
 * delay while it stays held.
 */
public class StepTouchListener implements View.OnTouchListener {

    private static final int FIRST_DELAY = 400;
    private static final int REPEAT_INTERVAL = 150;

    private final OnStepListener listener;
    /**
     * The view last pressed; repeatTask reads it, so it must be set before the task is first
     * posted.
     */
    private View target;
    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            listener.onStep(target);
            // This self-repost keeps the steps coming; only removeCallbacks on the same view ends
            // the chain.
            target.postDelayed(this, REPEAT_INTERVAL);
        }
    };

    public StepTouchListener(OnStepListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!v.isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                target = v;
                v.setPressed(true);
                listener.onStep(v);
                // Posted on the view itself, so the task runs on the UI thread that handles the
                // touch events.
                v.postDelayed(repeatTask, FIRST_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                v.removeCallbacks(repeatTask);
                return true;
        }
        // Other actions such as ACTION_MOVE are consumed too, so the rest of the gesture keeps
        // reaching this listener.
        return true;
    }

    public interface OnStepListener {
        void onStep(View target);
    }
}
