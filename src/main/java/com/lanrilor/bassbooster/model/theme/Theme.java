package com.lanrilor.bassbooster.model.theme;

import android.graphics.drawable.Drawable;

/**
 * A colour theme: a screen background, a primary colour used for highlights and tints, its type
 * (as ThemeStore saves it) and its name.
 */
public abstract class Theme {

    public abstract Drawable getBackground();

    public abstract int getType();

    public abstract int getNameRes();

    public abstract int getPrimaryColor();

    /** Every theme leaves the screen's views enabled. */
    public boolean isEnabled() {
        return true;
    }
}
