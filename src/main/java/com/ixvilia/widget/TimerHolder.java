/*
 * Static holder for one Timer and one task, both package-visible so other classes in the package
 * can set them. cancelTimers cancels and clears whichever is set, so repeat calls do nothing more.
 */
package com.ixvilia.widget;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHolder
{
    static Timer timer = null;
    static CancellableTask task = null;

    public static void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    static class CancellableTask extends TimerTask
    {
        /**
         * The task's run is empty; only its cancel is used here.
         */
        public void run() {}
    }
}
