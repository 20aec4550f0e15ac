/*
 * Stores equalizer settings in a private SharedPreferences file through typed getters and setters.
 * Each method appends a type suffix to the key, so one base name can hold a float, an int and a
 * boolean as separate entries.
 */
package com.lanrilor.bassbooster.model.player.equalizer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Equalizer shared preferences
 */
public class EqualizerPreferences {

    private SharedPreferences prefs;

    public EqualizerPreferences(Context context) {
        prefs = context.getSharedPreferences("preference_equalizer", Context.MODE_PRIVATE);
    }

    public float getFloat(String key, float defValue) {
        // Example: key "gain" is stored as "gain_f". Reading it with getInt looks up "gain_i"
        // instead and returns the default.
        key = key + "_f";
        return prefs.getFloat(key, defValue);
    }

    public int getInt(String key, int defValue) {
        key = key + "_i";
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        key = key + "_b";
        return prefs.getBoolean(key, defValue);
    }

    public void putFloat(String key, float value) {
        key = key + "_f";
        // apply() commits asynchronously and reports no failure to the caller.
        prefs.edit().putFloat(key, value).apply();
    }

    public void putInt(String key, int value) {
        key = key + "_i";
        prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        key = key + "_b";
        prefs.edit().putBoolean(key, value).apply();
    }
}
