/*
 * Theme with a two-color top-to-bottom gradient background and type code 3. ThemeStore.createTheme
 * has no explicit branch for 3, so a saved 3 reaches its fallback, which builds this class.
 */
package com.lanrilor.bassbooster.model.theme;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

public class BlueTheme extends Theme {
    @Override
    public Drawable getBackground() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-13735281, -15977131});
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int getNameRes() {
        return R.string.blue_theme;
    }

    @Override
    public int getPrimaryColor() {
        return -16733970;
    }
}
