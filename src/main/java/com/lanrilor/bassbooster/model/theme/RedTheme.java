/*
 * Theme with a two-color top-to-bottom gradient background, its own primary color, and type code
 * 1, which ThemeStore.createTheme maps back to this class when it restores the saved theme.
 */
package com.lanrilor.bassbooster.model.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class RedTheme extends Theme {
    @Override
    public Drawable getBackground() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-9367239, -11726549});
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getNameRes() {
        return R.string.red_theme;
    }

    @Override
    public int getPrimaryColor() {
        return -1101223;
    }
}
