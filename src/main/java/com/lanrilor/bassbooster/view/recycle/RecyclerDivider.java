/*
 * Item decoration that reserves size pixels under each row and paints a rectangle of the chosen
 * colour there, spanning the RecyclerView's width inside its padding. DividerBuilder collects the
 * colour and height, since the constructor is private.
 */
package com.lanrilor.bassbooster.view.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A horizontal line of a given colour and height below every row.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    private RecyclerDivider(int color, int size) {
        paint.setColor(color);
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so rows are pushed apart by exactly the line height.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding translationY keeps the line under a row while that row is moved or animated.
            int top = child.getBottom() + (int) child.getTranslationY();
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class DividerBuilder {

        private final Context context;
        private int color;
        /**
         * One pixel unless setSize changes it; the colour stays 0 until setColorRes resolves a
         * resource.
         */
        private int size = 1;

        public DividerBuilder(Context context) {
            this.context = context;
        }

        public DividerBuilder setColorRes(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        /**
         * The line height in pixels.
         */
        public DividerBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        public RecyclerDivider build() {
            return new RecyclerDivider(color, size);
        }
    }
}
