/*
 * Stand-in for the MSA device id SDK's JLibrary (China's Mobile Security Alliance OAID SDK, old
 * 1.0.x layout, not served by any registry). The real one loads the SDK's native library; the
 * stand-in has none, so there is nothing to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
