/*
 * Wraps ByteDance's AppLog and GameReportHelper for start-up, registration and purchase events,
 * and reads the distribution channel written into the APK through HumeSDK. init stores the TTAPPID
 * manifest metadata in ApiConfig.toutiaoAppId, and a value of "1" makes init and both report
 * methods return early. loadChannel fills ApiConfig.appKey and channelId, which this and the other
 * reporters join into their channel strings.
 */
package com.ixvilia.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.ixvilia.bean.Order;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.SdkRequests;

public class ToutiaoReporter {

    public static void init(Application application) {
        ApiConfig.toutiaoAppId = AppInfoUtils.getMetaData(application, "TTAPPID");
        if (CommonUtils.toSafeString(ApiConfig.toutiaoAppId).equals("1")) return;
        // The app id is read from metadata a second time instead of from ApiConfig.toutiaoAppId.
        InitConfig config = new InitConfig(AppInfoUtils.getMetaData(application, "TTAPPID"), ApiConfig.appKey + "_" + ApiConfig.channelId);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        AppLog.init(application, config);
    }

    public static void loadChannel(Context context) {
        String channelFromApk = HumeSDK.getChannel(context);
        // Only a value with exactly one underscore is used: "abc_7" gives appKey "abc" and
        // channelId "7". An empty value, "a_b_c", or "abc_" (split drops the trailing empty part)
        // all fall back to "aaa" and "bbb".
        if (!TextUtils.isEmpty(channelFromApk) && channelFromApk.split("_").length == 2) {
            ApiConfig.appKey = channelFromApk.split("_")[0];
            ApiConfig.channelId = channelFromApk.split("_")[1];
        } else {
            ApiConfig.appKey = "aaa";
            ApiConfig.channelId = "bbb";
        }
    }

    public static void reportRegister(String registerType, boolean isAutoRegister) {
        if (CommonUtils.toSafeString(ApiConfig.toutiaoAppId).equals("1")) return;
        GameReportHelper.onEventRegister(registerType, isAutoRegister);
        SdkRequests.logRemote("userId=" + ApiConfig.userId + "&report=toutiao&eventType=register");
    }

    public static void reportPay(Order order, String payType) {
        if (CommonUtils.toSafeString(ApiConfig.toutiaoAppId).equals("1")) return;
        String paymentType = PayFlow.getPayTypeName(payType);
        // Integer division drops the remainder: amount 1 × price 650 gives 650 / 100 = 6.
        int money = order.getAmount() * order.getPrice() / 100;
        // The purchase is sent as a successful "gift" with the goods id as both name and id, and
        // "¥" as the currency.
        GameReportHelper.onEventPurchase("gift",
                "" + order.getGoodsId(),
                "" + order.getGoodsId(),
                order.getAmount(), paymentType, "¥", true, money);
        SdkRequests.logRemote("userId=" + ApiConfig.userId + "&ext=" + order.getOrderNo() + "&_paymenttype=" + paymentType + "&money=" + money + "&report=toutiao&eventType=pay");
    }
}
