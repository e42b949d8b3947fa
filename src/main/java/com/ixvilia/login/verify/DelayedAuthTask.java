package com.ixvilia.login.verify;

import java.util.TimerTask;

class DelayedAuthTask extends TimerTask {

    final VerifyResultListener listener;

    DelayedAuthTask(VerifyResultListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.helper.startAuthPage(this.listener.activity);
        this.cancel();
    }
}
