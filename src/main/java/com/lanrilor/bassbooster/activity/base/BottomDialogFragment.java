/*
 * Makes BaseDialogFragment a full-width sheet anchored at the bottom, with a slide animation and a
 * transparent window; subclasses supply only the content view.
 */
package com.lanrilor.bassbooster.activity.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public abstract class BottomDialogFragment extends BaseDialogFragment {

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.dialog_anim_translate_style;
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view in code: a center-cropped image is added first, so it sits behind, and
        // the subclass content is stacked on top in the FrameLayout. The activity field has been
        // set by onAttach, which runs first.
        FrameLayout frameLayout = new FrameLayout(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.bottom_dialog_bg);
        frameLayout.addView(imageView);
        View contentView = createContentView(inflater, container, savedInstanceState);
        // 0x80000000 is ARGB black at alpha 0x80, about half opaque, so the image shows through
        // the content; createContentView must not return null because its result is used directly.
        contentView.setBackgroundColor(0x80000000);
        frameLayout.addView(contentView);
        return frameLayout;
    }
}
