/*
 * Forces the width of this relative layout to an exact size chosen by screen orientation, while
 * the height keeps the parent's measure spec; all the work happens in one measure pass before the
 * layout's normal measuring runs.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lb.library.ScreenUtils;

@SuppressWarnings("unused")
public class MusicPlayAlbumLayout extends RelativeLayout {

    public MusicPlayAlbumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlayAlbumLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These default dimensions are replaced when super.onMeasure below measures the children
        // and sets its own size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the width is the smaller of the two offered sizes, so a 1920 by 1000
            // spec gives a width of 1000.
            exactWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            // In portrait the spec is ignored and a fixed fraction of the screen width is used; a
            // 1080 px wide screen gives 960.
            exactWidth = (int) (0.8888889f * ScreenUtils.getScreenWidth(getContext()));
        }
        // EXACTLY makes RelativeLayout and its children take this width whatever mode the parent
        // asked for.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(exactWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
