/*
 * Wraps the app's default preferences; getInstance reaches them through the application held by
 * Utils, so Utils.init must have run first, and each call builds a fresh wrapper over the same
 * file.
 */
package com.pridato.framework.utilcode.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's default SharedPreferences file. */
public final class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        return new SPUtils(PreferenceManager.getDefaultSharedPreferences(Utils.getApp()));
    }

    public void put(String key, String value) {
        // apply changes memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /** "" when absent. */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }
}
