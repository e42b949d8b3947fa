/*
 * Fans each app event out to the individual reporters and to SdkRequests: SDK start-up, first and
 * repeat activation, registration, login, order creation, payment and page resume/pause. State is
 * shared through ApiConfig fields and two shared-preference flags, "active" and registerKey plus
 * userId. The Tracking SDK is used at once when ApiConfig.trackingReportEnabled is true; otherwise
 * initSdks and reportRegister wait for PayStatusChecker.loadTrackingConfig to call back. initSdks
 * sets the Kuaishou and Toutiao app ids that their register calls check, so it has to run before
 * reportRegister.
 */
package com.ixvilia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.bean.Order;
import com.ixvilia.SdkManager;
import com.ixvilia.order.PayStatusChecker;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.DeviceInfo;
import com.ixvilia.widget.SdkRequests;
import com.ixvilia.widget.Task;
import com.umeng.commonsdk.UMConfigure;

import java.util.Timer;
import java.util.TimerTask;

public class PayFlow {

    /**
     * Maps a pay-type code to a label, for example "12" gives "wechatPay" and "7" gives
     * "otherPay"; a value CommonUtils.isEmpty accepts gives "unknown".
     */
    public static String getPayTypeName(String payType) {
        if (CommonUtils.isEmpty(payType)) return "unknown";
        if (payType.equals("12")) return "wechatPay";
        if (payType.equals("10")) return "aliPay";
        if (payType.equals("5")) return "vcoinPay";
        return "otherPay";
    }

    public static void reportRegister(Context context, String registerType, boolean isAutoRegister) {
        EventTracker.reportRegister();
        KuaishouReporter.reportRegister();
        UmengReporter.reportRegister(context, registerType);
        reportLoginDetail(context, registerType, isAutoRegister);
        NoopReporter.onRegister(registerType, isAutoRegister);
        SdkRequests.reportEvent(context, 2);
        ToutiaoReporter.reportRegister(registerType, isAutoRegister);

        // With tracking on, registration is reported and the pending flag cleared at once.
        // Otherwise the callback reports only if the loaded config turned tracking on, but it
        // clears the flag and stops LocalPhoneTimer either way, so the retries end even when
        // tracking stays off.
        if (ApiConfig.trackingReportEnabled) {
            TrackingReporter.reportRegister();
            SystemUtil.setSharedBoolean(ApiConfig.registerKey + ApiConfig.userId, false);
            LocalPhoneTimer.stopTimer();
        } else {
            PayStatusChecker.loadTrackingConfig(new Task() {
                @Override
                public void execute() {
                    if (ApiConfig.trackingReportEnabled) TrackingReporter.reportRegister();
                    SystemUtil.setSharedBoolean(ApiConfig.registerKey + ApiConfig.userId, false);
                    LocalPhoneTimer.stopTimer();
                }
            });
        }
    }

    public static void reportPaySuccess(Context context, Order order) {
        // The total is amount times price, unscaled: 2 × 600 gives 1200 for both the revenue hook
        // and SdkRequests.
        int money = order.getAmount() * order.getPrice();
        EventTracker.reportRevenue(money);
        UmengReporter.reportTodayPayment(context, order);
        NoopReporter.onPay(order);
        SdkRequests.reportEvent(context, 3, money);
    }

    public static void reportOrderCreated(Context context, Order order) {
        UmengReporter.reportOrderCreated(context, order);
    }

    public static void reportPayEvent(Context context, Order order) {
        UmengReporter.reportPayment(context, order);
    }

    /**
     * Each named event goes both to Umeng and to SdkRequests.reportAction.
     */
    public static void reportEvent(Context context, String eventName) {
        UmengReporter.reportEvent(context, eventName);
        SdkRequests.reportAction(eventName);
    }


    public static void onResume(Activity activity) {
        KuaishouReporter.onPageResume(activity);
        UmengReporter.onResume(activity);
    }

    public static void onPause(Activity activity) {
        KuaishouReporter.onPagePause(activity);
        UmengReporter.onPause(activity);
    }

    public static void initSdks(Application application) {
        EventTracker.initTracker(application);
        KuaishouReporter.init(application);
        ToutiaoReporter.init(application);
        NoopReporter.init(application);
        UmengReporter.reportInit(application);

        // The deferred callback calls TrackingReporter.init without checking trackingReportEnabled
        // again.
        if (ApiConfig.trackingReportEnabled) {
            TrackingReporter.init(application);
        } else {
            PayStatusChecker.loadTrackingConfig(new Task() {
                @Override
                public void execute() {
                    TrackingReporter.init(application);
                }
            });
        }
    }

    /** Umeng's pre-initialisation, which collects nothing until the SDK is initialised. */
    public static void preInit(Application application) {
        UMConfigure.preInit(application, ApiConfig.umengAppKey, ApiConfig.appKey + "_" + ApiConfig.channelId);
    }

    public static void initUmeng(Application application) {
        UmengReporter.init(application);
    }

    /**
     * The "active" preference marks that first activation has been sent. On the first call event 1
     * is sent and event 11 follows in its callback; later calls send 11 only. The flag is set
     * straight after the request is issued, not when it completes.
     */
    public static void reportActive(final Activity activity) {
        boolean hasReportedActive = SystemUtil.getSharedBoolean("active", false);
        if (!hasReportedActive) {
            EventTracker.reportActivation();
            SdkRequests.reportEvent(activity, 1, 0, new Task() {
                @Override
                public void execute() {
                    SdkRequests.reportEvent(activity, 11);
                }
            });
            SystemUtil.setSharedBoolean("active", true);
        } else {
            SdkRequests.reportEvent(activity, 11);
        }
        NoopReporter.onActive();
    }

    /**
     * Tick counter for startPolling, shared by every polling timer and reset when each one starts.
     */
    static int count = 0;

    /**
     * The timer fires every 1000 ms starting immediately. While both the package name and the IMEI
     * are empty, ticks 1 to 5 raise count to 5 and return early. On tick 6 the check is skipped,
     * so activation is reported after about five seconds at most.
     */
    public static void startPolling(final Activity activity) {
        count = 0;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Wait up to 5 ticks for the package name or device id before reporting activation
                if (count < 5) {
                    count++;
                    if (CommonUtils.isEmpty(ApiConfig.packageName) && CommonUtils.isEmpty(DeviceInfo.getImei(activity))) {
                        return;
                    }
                }
                // The timer is cancelled before reporting so activation goes out only once from
                // this timer.
                timer.cancel();
                reportActive(activity);
            }
        }, 0, 1000);
    }

    /**
     * Unlike registration, login calls TrackingReporter.reportLogin without checking
     * trackingReportEnabled.
     */
    public static void reportLogin(Context context, String loginType, boolean autoLogin) {
        UmengReporter.reportLogin(context, loginType);
        reportLoginDetail(context, loginType, autoLogin);
        TrackingReporter.reportLogin();

        SdkRequests.reportEvent(context, 21);
    }

    /**
     * Used by both reportRegister and reportLogin; it sends only the Umeng "__logins__" event.
     */
    public static void reportLoginDetail(Context context, String loginType, boolean autoLogin) {
        UmengReporter.reportLoginDetail(context, loginType);
    }
}
