/*
 * Retries a "localPhone" registration report once a minute for as long as a per-user pending flag
 * in shared preferences stays true. startTimer builds a new Timer and task when either is missing.
 * The task calls stopTimer once it finds the flag false. PayFlow.reportRegister clears that flag
 * and calls stopTimer after it reports.
 */
package com.ixvilia.core;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.SdkManager;
import com.ixvilia.widget.ApiConfig;

import java.util.Timer;
import java.util.TimerTask;

public class LocalPhoneTimer {
    static Timer timer;
    static CheckTask checkTask;

    public static void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (checkTask != null) {
            checkTask.cancel();
            checkTask = null;
        }
    }

    public static void startTimer() {
        if (timer == null || checkTask == null) {
            timer = new Timer();
            checkTask = new CheckTask();
            // The first check runs 60 000 ms after scheduling and then repeats every 60 000 ms.
            timer.schedule(checkTask, 60 * 1000, 60 * 1000);
        }
    }

    static class CheckTask extends TimerTask {
        @Override
        public void run() {
            // The flag is keyed by registerKey plus the user id, so each user has their own pending
            // state.
            if (SystemUtil.getSharedBoolean(ApiConfig.registerKey + ApiConfig.userId, false)) {
                // PayFlow.reportRegister clears the flag and stops this timer, either directly or
                // once the tracking config has loaded, so a run that gets there normally ends the
                // retries.
                PayFlow.reportRegister(SdkManager.currentActivity, "localPhone", true);
            } else {
                stopTimer();
            }
        }
    }
}
