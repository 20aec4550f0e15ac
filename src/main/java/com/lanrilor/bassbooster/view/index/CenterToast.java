/*
 * Overlays an inflated message view on the activity's content frame until a delayed removal runs.
 * show attaches it once and cancels any pending removal, setMessage writes the text, and
 * displayBriefly schedules removal 1000 ms later on MainHandler, so calling show again before then
 * keeps the view on screen.
 */
package com.lanrilor.bassbooster.view.index;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.MainHandler;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class CenterToast {

    /**
     * Guards against adding toastView twice, because a view that already has a parent cannot be
     * added again.
     */
    private boolean isShowing = false;
    private ViewGroup container;
    private View toastView;
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                container.removeView(toastView);
                isShowing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public CenterToast(Activity activity) {
        container = activity.findViewById(android.R.id.content);
        toastView = activity.getLayoutInflater().inflate(R.layout.layout_center_toast, null);
    }

    public void show() {
        MainHandler.getInstance().removeCallbacks(dismissRunnable);

        if (!isShowing) {
            container.addView(toastView);
            isShowing = true;
        }
    }

    public void setMessage(String msg) {
        TextView textView = toastView.findViewById(android.R.id.message);
        textView.setText(msg);
    }

    public void displayBriefly() {
        MainHandler.getInstance().removeCallbacks(dismissRunnable);
        MainHandler.getInstance().postDelayed(dismissRunnable, 1000);
    }
}
