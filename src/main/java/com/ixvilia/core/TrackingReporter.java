/*
 * Wraps the Reyun Tracking SDK for start-up, login, registration, payment and exit. init keys the
 * SDK with the TRACKINGKEY manifest metadata and the appKey_channelId channel. PayFlow calls init
 * and reportRegister only after ApiConfig.trackingReportEnabled is true or the tracking config has
 * loaded. Login and register identify the user by ApiConfig.userId.
 */
package com.ixvilia.core;

import android.app.Application;

import com.reyun.tracking.sdk.Tracking;
import com.ixvilia.bean.Order;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.SdkRequests;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TrackingReporter {

    public static void onExit() {
        Tracking.exitSdk();
    }

    public static void init(Application application) {
        Tracking.setDebugMode(false);
        Tracking.initWithKeyAndChannelId(application, AppInfoUtils.getMetaData(application, "TRACKINGKEY"), ApiConfig.appKey + "_" + ApiConfig.channelId);
    }

    public static void reportPay(Order order, String payType) {
        String paymentType = PayFlow.getPayTypeName(payType);
        // BigDecimal keeps the cents that ToutiaoReporter drops: amount 1 × price 650 gives 6.50,
        // sent as 6.5f with currency "CNY".
        float money = new BigDecimal(order.getAmount() * order.getPrice()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).floatValue();
        Tracking.setPayment(order.getOrderNo(), paymentType, "CNY", money);
        SdkRequests.logRemote("userId=" + ApiConfig.userId + "&ext=" + order.getOrderNo() + "&_paymenttype=" + paymentType + "&&money=" + money + "&report=tracking&eventType=pay");
    }

    public static void reportLogin() {
        Tracking.setLoginSuccessBusiness(ApiConfig.userId);
    }

    public static void reportRegister() {
        // Registration is also mirrored to the remote log with the user id.
        Tracking.setRegisterWithAccountID(ApiConfig.userId);
        SdkRequests.logRemote("userId=" + ApiConfig.userId + "&report=tracking&eventType=register");

    }
}
