/*
 * Looks resource ids up by name at run time through Resources.getIdentifier, in the given resource
 * type and the context's own package, so callers need no compiled R class; the toasts are short
 * ones.
 */
package com.pelnotra.lanrilor.bassbooster.fragment;

import android.content.Context;
import android.widget.Toast;

/**
 * Finds the booster page's resources by name in the hosting app's package, and shows toasts.
 */
public class ModUtils {

    /**
     * getIdentifier returns 0 when no resource has this name, so callers get 0 rather than an
     * exception.
     */
    public static int getIdLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int findViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
