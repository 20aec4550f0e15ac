/*
 * A toolbar that always measures to the theme's action bar height and ignores the parent's height
 * constraint. On KitKat and later it also adds the status bar height, taking it as top padding so
 * its content sits below that band. The width spec passes through unchanged.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.lb.library.SystemBarUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class SpecialToolbarForCollapsing extends Toolbar {

    public SpecialToolbarForCollapsing(Context context) {
        super(context);
    }

    public SpecialToolbarForCollapsing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialToolbarForCollapsing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        // Resolves the actionBarSize attribute from the current theme and converts it to pixels
        // for this display.
        getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        return (int) typedValue.getDimension(getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getActionBarSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = SystemBarUtil.getStatusBarHeight(getContext());
            // This replaces any top padding on every measure pass, while the other sides keep
            // their values.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
            height += statusBarHeight;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
