/*
 * Persists the chosen theme as an integer type in private shared preferences and rebuilds a Theme
 * object from that integer. ThemeManager calls loadTheme to restore the current theme and
 * saveTheme to store it.
 */
package com.lanrilor.bassbooster.model.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.LibraryContext;

public class ThemeStore {
    private static final String KEY_THEME_TYPE = "theme_type";
    private static final String THEME_NAME = "color_theme";

    public static Theme loadTheme() {
        // With nothing saved, the default 0 yields DarkTheme.
        return createTheme(getPreferences().getInt(KEY_THEME_TYPE, 0));
    }

    /**
     * 0, 1 and 2 map to DarkTheme, RedTheme and YellowTheme. Any other value, including 3 or a
     * negative number, becomes BlueTheme.
     */
    private static Theme createTheme(int type) {
        if (type == 0) {
            return new DarkTheme();
        }
        if (type == 1) {
            return new RedTheme();
        }
        if (type == 2) {
            return new YellowTheme();
        }
        return new BlueTheme();
    }

    public static void saveTheme(Theme theme) {
        // apply() writes to disk in the background, so this call returns before the value is
        // persisted.
        getPreferences().edit().putInt(KEY_THEME_TYPE, theme.getType()).apply();
    }

    private static SharedPreferences getPreferences() {
        return LibraryContext.getInstance().getContext().getSharedPreferences(THEME_NAME, Context.MODE_PRIVATE);
    }
}
