// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size and orientation.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The given fraction of the screen width, in pixels.
     */
    public static int getScreenWidth(Context context, float fraction) {
        return (int) (getScreenWidth(context) * fraction);
    }

    public static int getScaledScreenWidth(Context context, float fraction) {
        return getScreenWidth(context, fraction);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A screen whose smallest width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getStatusBarHeight(Context context) {
        return SystemBarUtil.getStatusBarHeight(context);
    }
}
