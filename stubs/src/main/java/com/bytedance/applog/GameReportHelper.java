/*
 * Stand-in for the ByteDance AppLog SDK's GameReportHelper (ad/analytics SDK, not served by any
 * registry): game events, kept in AppLog.events.
 */
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.events.add("register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.events.add("purchase type=" + contentType + " name=" + contentName + " id=" + contentId + " num=" + contentNumber
                + " payChannel=" + paymentChannel + " currency=" + currency + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}
