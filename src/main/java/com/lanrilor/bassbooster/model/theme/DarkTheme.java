/*
 * Theme with a solid-color background and type code 0. ThemeStore also uses 0 as its default when
 * no type has been saved, so this theme is used until another is chosen.
 */
package com.lanrilor.bassbooster.model.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class DarkTheme extends Theme {
    @Override
    public Drawable getBackground() {
        return new ColorDrawable(-15658733);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getNameRes() {
        return R.string.dark_theme;
    }

    @Override
    public int getPrimaryColor() {
        return -16733970;
    }
}
