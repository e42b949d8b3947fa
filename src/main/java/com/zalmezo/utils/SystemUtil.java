/*
 * Keeps one private SharedPreferences file named zz_sdk behind static string and boolean getters
 * and setters; every call goes through the field that setContext fills, so setContext must run
 * first.
 */
package com.zalmezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store: one SharedPreferences file, set up once with the application
 * context.
 */
public class SystemUtil {
    /**
     * Null until setContext runs, so any getter or setter called before it throws a
     * NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void setContext(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("zz_sdk", Context.MODE_PRIVATE);
    }

    public static String getSharedString(String key) {
        return getSharedString(key, "");
    }

    public static String getSharedString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void setSharedString(String key, String value) {
        // apply() writes to disk in the background, but later reads in this process already see
        // the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getSharedBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setSharedBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
