/*
 * Sends Umeng MobclickAgent events for page lifecycle, SDK open and init, order creation,
 * payments, login and registration. The init, open, order, login and register events are also
 * mirrored by name through SdkRequests.reportAction. Event maps carry ApiConfig.userId and, for
 * orders, the order number, goods id and amount times price, unscaled. The SDK is set up with
 * ApiConfig.umengAppKey and the appKey_channelId channel, which PayFlow.preInit also passes to
 * UMConfigure.preInit.
 */
package com.ixvilia.core;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.ixvilia.bean.Order;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.SdkRequests;

import java.util.HashMap;
import java.util.Map;

public class UmengReporter {

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    /**
     * Called from PayFlow.initSdks, separately from init, which sends "__open__".
     */
    public static void reportInit(Context context) {
        reportEvent(context,"__init__");
        SdkRequests.reportAction("__init__");
    }

    public static void init(Context context) {
        // Device type is phone; the final argument, the push secret, is null.
        UMConfigure.init(context, ApiConfig.umengAppKey, ApiConfig.appKey + "_" + ApiConfig.channelId, UMConfigure.DEVICE_TYPE_PHONE, null);
        reportEvent(context,"__open__");
        SdkRequests.reportAction("__open__");
    }

    /**
     * Unlike the order event, "__todayPay__" is not mirrored through SdkRequests.
     */
    public static void reportTodayPayment(Context context, Order order) {
        Map data = new HashMap<>();
        data.put("userid", ApiConfig.userId);
        data.put("orderid", order.getOrderNo());
        data.put("item", order.getGoodsId());
        data.put("amount", order.getAmount() * order.getPrice());
        MobclickAgent.onEvent(context, "__todayPay__", data);
    }

    public static void reportPayment(Context context, Order order) {
        // The same map is reused, so "__pay__" also carries the amount
        Map data = new HashMap<>();
        data.put("amount", order.getAmount() * order.getPrice());
        // At the time of this call the map holds only the amount.
        MobclickAgent.onEvent(context, "payes", data);

        data.put("userid", ApiConfig.userId);
        data.put("orderid", order.getOrderNo());
        data.put("item", order.getGoodsId());

        MobclickAgent.onEvent(context, "__pay__", data);

    }

    public static void reportOrderCreated(Context context, Order order) {
        Map data = new HashMap<>();
        data.put("userid", ApiConfig.userId);
        data.put("orderid", order.getOrderNo());
        data.put("item", order.getGoodsId());
        data.put("amount", order.getAmount() * order.getPrice());
        MobclickAgent.onEvent(context, "__order__", data);
        SdkRequests.reportAction("__order__");
    }

    /**
     * Unlike reportLogin, this detail event is not mirrored through SdkRequests.
     */
    public static void reportLoginDetail(Context context, String loginType) {
        Map<String, String> data = new HashMap<>();
        data.put("userid", ApiConfig.userId);
        data.put("mothod", loginType);
        MobclickAgent.onEvent(context, "__logins__", data);
    }

    public static void reportLogin(Context context, String loginType) {
        Map<String, String> data = new HashMap<>();
        data.put("userid", ApiConfig.userId);
        data.put("mothod", loginType);
        MobclickAgent.onEvent(context, "__login__", data);
        SdkRequests.reportAction("__login__");
    }

    /**
     * The register type goes under the same "mothod" key that login events use.
     */
    public static void reportRegister(Context context, String registerType) {
        Map<String, String> data = new HashMap<>();
        data.put("userid", ApiConfig.userId);
        data.put("mothod", registerType);
        MobclickAgent.onEvent(context, "__register__", data);
        SdkRequests.reportAction("__register__");
    }

    /**
     * Sends a plain event with no attributes; PayFlow.reportEvent and the init and open events use
     * it.
     */
    public static void reportEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
    }
}
