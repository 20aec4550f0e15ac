/*
 * Theme with a two-color top-to-bottom gradient background, its own primary color, and type code
 * 2, which ThemeStore.createTheme maps back to this class when it restores the saved theme.
 */
package com.lanrilor.bassbooster.model.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class YellowTheme extends Theme {
    @Override
    public Drawable getBackground() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-5340144, -6656768});
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getNameRes() {
        return R.string.yellow_theme;
    }

    @Override
    public int getPrimaryColor() {
        return -13017;
    }
}
