/*
 * Empty-state view for lists that inflates the shared empty layout once and places it in one of
 * two ways. On a landscape screen that is not a tablet the content goes inside a scroll view;
 * otherwise it is centered vertically at full width.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lb.library.ScreenUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

@SuppressWarnings("unused")
public class RecyclerEmptyView extends FrameLayout {

    public RecyclerEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a parent, so the root's XML layout params are dropped and the add
        // methods below supply their own.
        View view = inflate(context, R.layout.layout_list_empty, null);
        if (ScreenUtils.isLandscape(context) && !ScreenUtils.isTablet(context)) {
            addInScrollView(view);
        } else {
            addCentered(view);
        }
    }

    private void addInScrollView(View view) {
        ScrollView sv = new ScrollView(getContext());
        sv.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // With no params the scroll view gets FrameLayout's default of matching both parent
        // dimensions.
        addView(sv);
    }

    private void addCentered(View view) {
        // Full width, own height, centered vertically in the frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        addView(view, params);
    }

}
