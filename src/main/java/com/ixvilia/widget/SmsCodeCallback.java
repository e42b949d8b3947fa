/*
 * Shows a toast when the SMS request succeeds; on error it calls the timer's onFinish so the
 * button resets at once.
 */
package com.ixvilia.widget;

import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpClient.HttpCallback;

class SmsCodeCallback implements HttpCallback
{
    final SmsCountDownTimer timer;

    SmsCodeCallback(SmsCountDownTimer timer) {
        this.timer = timer;
    }

    public void onSuccess2(String data)
    {
        SdkManager.sendToast("短信验证码发送成功");
    }

    public void onError2(String data, int type)
    {
        // onFinish also cancels the countdown, so the button stays clickable.
        this.timer.onFinish();
    }
}
