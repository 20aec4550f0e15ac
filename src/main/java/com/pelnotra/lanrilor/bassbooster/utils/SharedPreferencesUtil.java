/*
 * Static helpers that read and write boolean and string keys in one private preferences file; each
 * call fetches the file again from the context.
 */
package com.pelnotra.lanrilor.bassbooster.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The booster page's own settings file.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("booster_preferences", Context.MODE_PRIVATE);
    }

    public static boolean isTagEnable(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setTagEnable(Context context, String key, boolean value) {
        // apply writes to disk in the background, so the call returns at once, while later reads
        // already see the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setTagValueStr(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
