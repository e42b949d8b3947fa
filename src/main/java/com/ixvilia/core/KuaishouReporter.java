/*
 * Forwards registration, payment and page pause/resume events to Kuaishou's TurboAgent SDK, and
 * mirrors register and pay events to a remote log through SdkRequests. init stores the KSAPPID
 * manifest metadata in ApiConfig.kuaishouAppId, and every method except registerOaidListener
 * checks that value before touching TurboAgent. PayFlow reaches this class from its own init,
 * register, resume and pause paths.
 */
package com.ixvilia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.SdkRequests;

public class KuaishouReporter {

    public static void reportRegister() {
        // An app id of "1" turns off both the TurboAgent call and the remote log line.
        if (ApiConfig.kuaishouAppId.equals("1")) return;
        TurboAgent.onRegister();
        SdkRequests.logRemote("userId=" + ApiConfig.userId + "&report=kuaishou&eventType=register");
    }

    public static void reportPay(double money) {
        if (ApiConfig.kuaishouAppId.equals("1")) return;
        TurboAgent.onPay(money);
        // The double is concatenated as is, so a payment of 6 is logged as "money=6.0".
        SdkRequests.logRemote("userId=" + ApiConfig.userId + "&money=" + money + "&report=kuaishou&eventType=pay");
    }

    public static void onPagePause(Activity activity) {
        if (ApiConfig.kuaishouAppId.equals("1")) return;
        TurboAgent.onPagePause(activity);
    }

    /**
     * Must run before the other methods, which all read ApiConfig.kuaishouAppId; the value "1" means
     * reporting is switched off.
     */
    public static void init(Application application) {
        ApiConfig.kuaishouAppId = AppInfoUtils.getMetaData(application, "KSAPPID");
        if (ApiConfig.kuaishouAppId.equals("1")) return;
        // The channel is ApiConfig.appKey and channelId joined by an underscore (for example "abc"
        // and "7" give "abc_7"), so both need their final values before init runs.
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(application)
                .setAppId(ApiConfig.kuaishouAppId)
                .setAppName(AppInfoUtils.getMetaData(application, "KSAPPNAME"))
                .setAppChannel(ApiConfig.appKey + "_" + ApiConfig.channelId)
                .setEnableDebug(true)
                .build()
        );
        // The OAID listener is registered only after TurboAgent.init, and activation is reported
        // last, once the SDK is configured.
        registerOaidListener(application);
        TurboAgent.onAppActive();
    }

    /**
     * Unlike the reporting methods, this does not check the "1" switch, so a caller other than
     * init reaches TurboAgent even when reporting is off.
     */
    public static void registerOaidListener(Context context) {
        TurboAgent.registerOAIDListener(context, new OAIDListener() {
            @Override
            public void OnOAIDValid(String oaid) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    public static void onPageResume(Activity activity) {
        if (ApiConfig.kuaishouAppId.equals("1")) return;
        TurboAgent.onPageResume(activity);
    }
}
