package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.lb.library.StatusBarUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;

/**
 * A status bar spacer above a Toolbar, both made here. setupToolbar makes the toolbar the
 * activity's action bar, so the screen's options menu shows in it, and its back arrow goes back.
 */
public class CustomToolbarLayout extends LinearLayout {

    private final Toolbar toolbar;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View space = new View(context);
        addView(space, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setupSpace(space, true);
        toolbar = (Toolbar) inflate(context, R.layout.layout_toolbar, null);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT,
                TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics())));
    }

    /**
     * Gives the spacer the status bar's height when enabled, else no height.
     */
    public static void setupSpace(View space, boolean enabled) {
        if (enabled) {
            StatusBarUtil.fitStatusBarSpace(space);
        } else {
            space.getLayoutParams().height = 0;
            space.requestLayout();
        }
    }

    public void setupToolbar(BaseActivity activity, int titleRes) {
        setupToolbar(activity, activity.getString(titleRes));
    }

    public void setupToolbar(final BaseActivity activity, String title) {
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(title);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }
}
