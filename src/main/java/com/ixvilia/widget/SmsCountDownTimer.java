/*
 * Requests an SMS code as soon as it is built and then counts down 60 seconds in one-second ticks
 * on a TextView. Each tick disables the view and shows the remaining seconds. onFinish re-enables
 * the view, restores the "zz_get_code" text and cancels. The constructors send only the request;
 * the caller must call start() for ticks to run.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpClient;
import com.ixvilia.login.AccountStore;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 短信验证码倒计时
 */
public class SmsCountDownTimer extends CountDownTimer {
    private TextView textView;
    private Context context;


    /**
     * smsType indexes this array on the general endpoint, from 0 "login" to 7 "default". Types 11
     * and 12 use their own URLs, and any other value outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] smsTypes = {"login", "find_password", "bind_phone", "pay", "set_login_password", "unbindpay", "unbindphone", "default"};
    private String token;

    public SmsCountDownTimer(Context context, TextView view, String phone, int smsType) {
        // The countdown runs 60000 ms in total, with a tick every 1000 ms.
        super(60000, 1000);
        textView = view;
        this.context = context;
        requestSmsCode(phone, smsType) ;
    }

    public SmsCountDownTimer(Context context, TextView view, String phone, int smsType, String token) {
        super(60000, 1000);
        textView = view;
        this.context = context;
        this.token = token ;
        requestSmsCode(phone, smsType) ;
    }
    private void requestSmsCode(String phone, int smsType) {
        RequestParams params ;
        if(smsType == 11){
            // Type 11 puts the phone into the URL path and sends no query parameters.
            params = new RequestParams(ApiConfig.authUrl + phone + "/find-password/sms");
        }else if(smsType == 12){
            params = new RequestParams(ApiConfig.authSmsUrl + phone);
        }else{
            params = new RequestParams(ApiConfig.sendSmsUrl);
            params.addQueryStringParameter("phone", phone);
            params.addQueryStringParameter("sms_type", smsTypes[smsType]);
        }
        // The token is set only by the five-argument constructor, and the header is added only
        // when it is non-empty.
        if(!CommonUtils.isEmpty(token)){
            params.addHeader("token", token);
        }
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback(){
            @Override
            public void onSuccess2(String data) {
                SdkManager.sendToast("短信验证码发送成功");
            }

            @Override
            public void onError2(String message, int code) {
                // A failed request ends the countdown early through onFinish.
                onFinish() ;
            }
        });
    }

    @Override
    public void onFinish() {
        textView.setClickable(true);
        textView.setText(CommonUtils.getStringRes(AccountStore.getResourceId("zz_get_code", "string", context)));
        // The cancel() here stops further ticks when onFinish is called early from the error path.
        cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division truncates, so 59400 ms shows "59s".
        textView.setText(millisUntilFinished / 1000 + "s");
    }
}
