package com.jalsabex.utils;

import android.content.Context;

/**
 * Reads and writes the app's string settings (such as the "auth" token) in one SharedPreferences
 * file.
 */
public class BaseClass {
    private static final String PREFS = "jalsabex";

    public String getSharedPreferance(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void setSharedPreferance(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
