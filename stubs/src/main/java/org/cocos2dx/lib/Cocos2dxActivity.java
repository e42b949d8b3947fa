/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the game engine's base Activity, not
 * served by any registry). It keeps the running instance for getContext() and, having no GL
 * thread, runs "GL thread" work on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static volatile Cocos2dxActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    /** The running game activity, or null before the first onCreate. */
    public static Context getContext() {
        return instance;
    }

    public void runOnGLThread(Runnable runnable) {
        // Cocos2d-x queues this on its renderer thread instead.
        runOnUiThread(runnable);
    }
}
