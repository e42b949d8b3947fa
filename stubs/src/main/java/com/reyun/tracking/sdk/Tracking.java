/*
 * Stand-in for the Reyun TrackingIO SDK's Tracking class (ad/analytics SDK, not served by any
 * registry). Nothing is sent: every call is kept as one line in Tracking.events, so a run can read
 * what was reported.
 */
package com.reyun.tracking.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void setDebugMode(boolean debug) {
        events.add("debugMode " + debug);
    }

    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        events.add("init appKey=" + appKey + " channelId=" + channelId);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        events.add("payment orderNo=" + transactionId + " payType=" + paymentType + " currency=" + currencyType
                + " amount=" + currencyAmount);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        events.add("login accountId=" + accountId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        events.add("register accountId=" + accountId);
    }

    public static void exitSdk() {
        events.add("exit");
    }
}
