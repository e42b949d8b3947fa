package com.zalmezo.utils;

import android.content.Context;

/**
 * Keeps the application context for the device helpers.
 */
public class DeviceUtils {
    private static Context context;

    /**
     * Keeps the application context rather than the caller's, so no activity is held past its
     * life.
     */
    public static void setContext(Context context) {
        DeviceUtils.context = context.getApplicationContext();
    }
}
