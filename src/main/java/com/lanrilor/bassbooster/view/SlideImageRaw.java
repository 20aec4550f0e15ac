/*
 * Shows a looping three-frame image animation. The three drawable resources are loaded once at
 * construction, and a self-rescheduling runnable swaps to the next one every 500 ms while the view
 * is attached to a window.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class SlideImageRaw extends ImageView {

    private Drawable[] drawables = new Drawable[3];
    private int[] drawableIds = new int[]{R.drawable.raw_1, R.drawable.raw_2, R.drawable.raw_3};
    private int index;

    public SlideImageRaw(Context context) {
        super(context);
        loadDrawables();
    }

    public SlideImageRaw(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawables();
    }

    public SlideImageRaw(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDrawables();
    }

    public SlideImageRaw(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadDrawables();
    }

    private void loadDrawables() {
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = getResources().getDrawable(drawableIds[i]);
        }
    }

    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling first keeps the loop running even while the frame is swapped, and only
            // the removeCallbacks on detach stops it.
            SlideImageRaw.this.postDelayed(this, 500);
            index++;
            // The index wraps after the third frame, and because it starts at 0, the first frame
            // shown is the second drawable.
            if (index > 2) index = 0;
            setImageDrawable(drawables[index]);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts one loop, and the removal on detach keeps loops from piling up across
        // reattachments.
        post(slideRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(slideRunnable);
    }
}
