/*
 * An image view that toggles its selected state on each click and reports selection changes to one
 * listener. A click produces two callbacks: setSelected reports first with byTouch false, then
 * onClick reports again with byTouch true. A programmatic setSelected call produces only the first
 * kind.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {

    private OnSelectChangedListener onSelectChangedListener;

    public SelectBox(Context context) {
        this(context, null);
    }

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected());
        if (onSelectChangedListener != null) {
            onSelectChangedListener.onSelectChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.onSelectChangedListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // The listener is notified on every call, even when the selected state does not change.
        super.setSelected(selected);

        if (onSelectChangedListener != null) {
            onSelectChangedListener.onSelectChanged(this, false, isSelected());
        }
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox sb, boolean byTouch, boolean isSelected);
    }
}
