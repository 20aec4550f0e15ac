/*
 * Keeps the choice as an index and mirrors it into each child's selected state. Children added
 * later take that state in onViewAdded. setSelectIndex is silent, while onClick computes the
 * toggled index and then reports it.
 */
package com.lanrilor.bassbooster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of choices of which at most one is selected. Tapping a child selects it, tapping the
 * selected child again clears the choice (index -1). Listeners hear only taps.
 */
public class EqualizerSingleGroup extends LinearLayout implements View.OnClickListener {

    private int selectIndex = -1;
    private OnSingleSelectListener listener;

    public EqualizerSingleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
        // A new child shows selected only if its position equals the stored index.
        child.setSelected(indexOfChild(child) == selectIndex);
    }

    public void setSelectIndex(int index) {
        // An out-of-range index, e.g. 5 with three children, becomes -1 and clears every child.
        selectIndex = index >= 0 && index < getChildCount() ? index : -1;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selectIndex);
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children are disabled too, so they stop taking taps and draw their disabled state.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View child) {
        int index = indexOfChild(child);
        // Example: with 2 selected, tapping child 2 gives -1 and tapping child 0 gives 0. The
        // listener receives the new value.
        setSelectIndex(index == selectIndex ? -1 : index);
        if (listener != null) {
            listener.onSingleSelected(this, child, selectIndex);
        }
    }

    public interface OnSingleSelectListener {
        void onSingleSelected(ViewGroup parent, View child, int index);
    }
}
