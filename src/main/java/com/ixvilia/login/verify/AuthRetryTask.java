/*
 * Timer task that reopens the one-key login auth page through the listener's helper, then cancels
 * itself so it runs only once.
 */
package com.ixvilia.login.verify;

import java.util.TimerTask;

class AuthRetryTask extends TimerTask {

    final VerifyResultListener listener;

    AuthRetryTask(VerifyResultListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.helper.startAuthPage(this.listener.activity);
        this.cancel();
    }
}
