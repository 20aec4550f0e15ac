/*
 * Turns a DialogFragment into a configurable window. Each protected getter supplies one setting:
 * background, gravity, animation, size, dim amount or outside-touch cancelling. onStart writes all
 * of them into the dialog's window on every start, so a subclass changes the look by overriding a
 * getter. The host is cast to BaseActivity in onAttach, and the getters that read it need the
 * fragment to be attached.
 */
package com.lanrilor.bassbooster.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lb.library.ScreenUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onAttach; a host that is not a BaseActivity fails there with a ClassCastException.
     */
    protected BaseActivity activity;
    private DialogInterface.OnDismissListener dismissListener;

    protected Drawable getBackgroundDrawable() {
        return activity.getResources().getDrawable(R.drawable.popup_menu_bg);
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected int getAnimStyle() {
        return R.style.dialog_anim_scale_style;
    }

    protected int getWidth() {
        // The default width passes 0.9f to ScreenUtils.getScreenWidth for the host activity.
        return ScreenUtils.getScreenWidth(activity, 0.9f);
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    protected FragmentManager getSupportFm() {
        return activity.getSupportFragmentManager();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title area and uses the Holo light dialog theme; showing as a dialog is what
        // gives onStart a getDialog() window to configure.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setShowsDialog(true);
        setCancelable(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the current window attributes, overwrites them from the getters and writes them
        // back; horizontalMargin is forced to 0 so no margin is added beside the getWidth value.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.gravity = getGravity();
        layoutParams.width = getWidth();
        layoutParams.height = getHeight();
        layoutParams.horizontalMargin = 0;
        layoutParams.dimAmount = getDimAmount();
        layoutParams.windowAnimations = getAnimStyle();
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setBackgroundDrawable(getBackgroundDrawable());
        getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());
    }

    /**
     * Shows the dialog; if the regular show fails, the fragment is added
     * with a commit that allows state loss.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            // super.show uses a normal commit, which can throw, for example after the host's state
            // has been saved. The fallback sets the two private DialogFragment flags to the values
            // show itself sets, so the fragment's state matches a normal show. It then adds the
            // fragment with commitAllowingStateLoss. If reflection fails, the error is printed and
            // no dialog appears.
            try {
                // set private mDismissed flag
                Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
                dismissedField.setAccessible(true);
                dismissedField.set(this, false);
                // set private mShownByMe flag
                Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
                shownByMeField.setAccessible(true);
                shownByMeField.set(this, true);

                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
