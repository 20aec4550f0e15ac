// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtil {

    /**
     * Makes the spacer view as tall as the status bar.
     */
    public static void fitStatusBarSpace(View view) {
        if (view == null) {
            return;
        }
        int height = SystemBarUtil.getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setMinimumHeight(height);
        } else {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void applyStatusBarHeight(View view) {
        fitStatusBarSpace(view);
    }
}
