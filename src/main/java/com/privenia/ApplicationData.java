package com.privenia;

import android.content.Context;

/**
 * Small string values kept across runs in the app's SharedPreferences.
 */
public final class ApplicationData {

    /**
     * Every key shares this one preferences file.
     */
    private static final String PREFS_NAME = "ApplicationData";

    public static void Save_pref(Context context, String key, String value) {
        // commit() writes synchronously, so the value is readable as soon as this returns.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Returns an empty string for a key that was never saved.
     */
    public static String Load_pref(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
