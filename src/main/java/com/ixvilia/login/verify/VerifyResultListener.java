/*
 * Handles each result of the SDK auth page and picks the next step. A token goes to
 * verifyLoginToken, a switch request opens the account dialog, and a busy code shows a toast. Any
 * other code reopens the page after a delay or, after too many failures, falls back. The failure
 * count lives in the static OneKeyLoginHelper.retryCount, which initSdk also uses.
 */
package com.ixvilia.login.verify;

import android.app.Activity;

import cn.jiguang.verifysdk.api.VerifyListener;

import com.ixvilia.SdkManager;
import com.ixvilia.widget.Logger;

import java.util.Timer;

class VerifyResultListener implements VerifyListener {
    final OneKeyLoginHelper helper;
    final Activity activity;

    VerifyResultListener(OneKeyLoginHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void onResult(int code, String content, String operator) {
        Logger.logInfo("preLogin", "code=" + code + ";content=" + content + "operator=" + operator + ";cishu=" + OneKeyLoginHelper.retryCount);

        // Here content carries the login token; resetting the shared counter gives later failures
        // their full set of retries.
        if (code == OneKeyLoginHelper.CODE_PRELOGIN_OK) {
            OneKeyLoginHelper.retryCount = 0;
            this.helper.verifyLoginToken(content, this.activity);
        } else if (code == OneKeyLoginHelper.CODE_SWITCH_LOGIN) {
            SdkManager.getInstance().showAccountDialog();
        } else if (code == OneKeyLoginHelper.CODE_LOGIN_BUSY) {
            SdkManager.sendToast("正在登录中，稍后再试");
        } else {
            // Retry the auth page up to three times before falling back
            ++OneKeyLoginHelper.retryCount;
            // A token timeout retries after 2 s and other errors after 1 s. The Timer period never
            // matters, because AuthRetryTask cancels itself after its first run. On the fourth
            // consecutive failure the counter resets and the fallback runs on the UI thread: the
            // account dialog for a timeout, and TokenFallbackRunnable for the rest.
            if (code == OneKeyLoginHelper.CODE_TOKEN_TIMEOUT) {
                if (OneKeyLoginHelper.retryCount > 3) {
                    OneKeyLoginHelper.retryCount = 0;
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().showAccountDialog();
                        }
                    });
                } else {
                    (new Timer()).schedule(new AuthRetryTask(this), 2000L, 1000L);
                }
            } else if (OneKeyLoginHelper.retryCount > 3) {
                OneKeyLoginHelper.retryCount = 0;
                this.activity.runOnUiThread(new TokenFallbackRunnable(this, code, content));
            } else {
                (new Timer()).schedule(new AuthRetryTask(this), 1000L, 10000L);
            }

        }
    }
}
