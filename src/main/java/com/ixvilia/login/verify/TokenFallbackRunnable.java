/*
 * Runs on the UI thread once auth retries run out. Only CODE_NO_MOBILE_DATA shows a toast asking
 * for mobile data; every other code, including CODE_USER_CANCEL, goes to handleLoginFailure with
 * the SDK's content.
 */
package com.ixvilia.login.verify;

import com.ixvilia.SdkManager;

class TokenFallbackRunnable implements Runnable {

    final VerifyResultListener listener;
    final int code;
    final String content;

    TokenFallbackRunnable(VerifyResultListener listener, int code, String content) {
        this.listener = listener;
        this.code = code;
        this.content = content;
    }

    public void run() {
        if (this.code != OneKeyLoginHelper.CODE_USER_CANCEL && this.code == OneKeyLoginHelper.CODE_NO_MOBILE_DATA) {
            SdkManager.sendToast("请先开通数据网络");
        } else {
            this.listener.helper.handleLoginFailure(this.content);
        }
    }
}
