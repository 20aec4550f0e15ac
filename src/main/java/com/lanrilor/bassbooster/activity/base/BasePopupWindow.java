/*
 * Wraps a PopupWindow set up as focusable and outside-touchable, with wrap-content height and the
 * app's animation and background. Each live instance is tracked in a static list: the constructor
 * adds it and the dismiss callback removes it by identity.
 */
package com.lanrilor.bassbooster.activity.base;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lb.library.ListUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class BasePopupWindow implements PopupWindow.OnDismissListener {

    protected BaseActivity activity;
    protected PopupWindow popupWindow;

    public BasePopupWindow(BaseActivity activity) {
        this.activity = activity;
        this.popupWindow = new PopupWindow(this.activity);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setOnDismissListener(this);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setAnimationStyle(R.style.popup_window_anim_style);
        this.popupWindow.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.popup_background));
        registerPopup(this);
    }

    /**
     * Shared by all instances and guarded by the class lock in registerPopup; the contains check
     * keeps each popup in the list at most once.
     */
    private static final List<BasePopupWindow> openPopups = new ArrayList<BasePopupWindow>();

    public static synchronized void registerPopup(BasePopupWindow popup) {
        if (!openPopups.contains(popup)) {
            openPopups.add(popup);
        }
    }

    @Override
    public void onDismiss() {
        ListUtil.removeIf(openPopups, new ListUtil.ItemMatcher<BasePopupWindow>() {
            @Override
            public boolean matches(BasePopupWindow item) {
                // Compares references, so only this wrapper is removed even if another popup would
                // match it by equals.
                return item == BasePopupWindow.this;
            }

        });
    }

}
