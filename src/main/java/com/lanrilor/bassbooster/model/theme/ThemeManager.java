/*
 * Holds the current theme in a lazily created singleton and applies its colors to views. The theme
 * is read from ThemeStore on first use. setTheme replaces it, persists it, and pushes it to each
 * non-null listener registered with the audio controller. applyTheme walks a view tree and themes
 * views by tag, handling select and check image views itself and passing any other tag to an
 * optional ViewThemer.
 */
package com.lanrilor.bassbooster.model.theme;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lb.library.ColorStateListUtil;
import com.lanrilor.bassbooster.activity.base.PlayerListener;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.view.CustomFloatingActionButton;
import com.lanrilor.bassbooster.view.PlayStateView;
import com.lanrilor.bassbooster.view.index.RecyclerLocationView;

public class ThemeManager {
    private static ThemeManager instance;
    private Theme currentTheme;

    /**
     * Callback for tags the manager does not handle itself. It receives the tag, so one themer can
     * serve several kinds of view.
     */
    public interface ViewThemer {
        void applyCustom(Theme theme, Object tag, View view);
    }

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the stored theme only once. Later calls return the cached instance until setTheme
     * replaces it.
     */
    public Theme getTheme() {
        if (this.currentTheme == null) {
            this.currentTheme = ThemeStore.loadTheme();
        }
        return this.currentTheme;
    }

    public void applyToTabLayout(TabLayout tabLayout, Theme theme) {
        // Unselected tab text uses a fixed color, while selected text and the indicator use the
        // primary color.
        tabLayout.setTabTextColors(-1275068417, theme.getPrimaryColor());
        tabLayout.setSelectedTabIndicatorColor(theme.getPrimaryColor());
    }

    public void applyTheme(View view) {
        applyThemeRecursive(view, getTheme(), null);
    }

    public void applyTheme(View view, ViewThemer viewThemer) {
        applyThemeRecursive(view, getTheme(), viewThemer);
    }

    /**
     * A view tagged "ignore" stops the walk for its whole subtree. Untagged views are not themed
     * themselves, but their children are still visited. Each view is themed before its children.
     */
    public void applyThemeRecursive(View view, Theme theme, ViewThemer customThemer) {
        if (view != null) {
            Object tag = view.getTag();
            if ("ignore".equals(tag)) {
                return;
            }
            if (tag != null) {
                applyToView(view, theme, customThemer, tag);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    applyThemeRecursive(group.getChildAt(i), theme, customThemer);
                }
            }
        }
    }

    private void applyToView(View v, Theme theme, ViewThemer custom, Object tag) {
        // A selectBox or checkBox tag on a view that is not an ImageView is left alone and is
        // never passed to the custom themer.
        if ("selectBox".equals(tag)) {
            if (v instanceof ImageView) {
                ColorStateList list = ColorStateListUtil.createSelectList(-2171170, theme.getPrimaryColor());
                ImageViewCompat.setImageTintList((ImageView) v, list);
            }
        } else if ("checkBox".equals(tag)) {
            if (v instanceof ImageView) {
                // Unlike the select list, the check list takes a third color besides the base and
                // primary colors.
                ColorStateList list = ColorStateListUtil.createCheckList(-2171170, theme.getPrimaryColor(), -13421773);
                ImageViewCompat.setImageTintList((ImageView) v, list);
            }
        } else if (custom != null) {
            custom.applyCustom(theme, tag, v);
        }
    }

    /**
     * The cached theme is set before listeners are notified, so a listener that calls getTheme
     * sees the new theme.
     */
    public void setTheme(Theme theme) {
        this.currentTheme = theme;
        ThemeStore.saveTheme(theme);
        for (PlayerListener l : AudioController.getInstance().getListeners()) {
            if (l != null) {
                l.onEventReceived(theme);
            }
        }
    }

    public void applyToButton(CustomFloatingActionButton button, Theme theme) {
        button.setColorNormal(theme.getPrimaryColor());
        button.setColorRipple(872415231);
        button.setColorPressed(theme.getPrimaryColor());
    }

    public void applyToPlayState(PlayStateView control, Theme theme) {
        control.setColor(theme.getPrimaryColor());
    }

    public void applyToRecyclerLocation(RecyclerLocationView location, Theme theme) {
        // Multiplies the view's colors by the primary color, which tints it toward that color.
        location.setColorFilter(new LightingColorFilter(theme.getPrimaryColor(), 1));
    }
}
