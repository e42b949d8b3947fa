/*
 * Stand-in for the Kuaishou monitor SDK's TurboAgent (ad/analytics SDK, not served by any
 * registry). Nothing is sent: every call is kept as one line in TurboAgent.events, so a run can
 * read what was reported. registerOAIDListener answers with the OAID from the MSA device id SDK
 * (com.bun.miitmdid), when it gives one.
 */
package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TurboAgent {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(TurboConfig config) {
        events.add("init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.appChannel
                + " debug=" + config.enableDebug);
    }

    public static void onAppActive() {
        events.add("appActive");
    }

    public static void onRegister() {
        events.add("register");
    }

    public static void onPay(double money) {
        events.add("pay money=" + money);
    }

    public static void onPagePause(Activity activity) {
        events.add("pagePause " + activity.getClass().getName());
    }

    public static void onPageResume(Activity activity) {
        events.add("pageResume " + activity.getClass().getName());
    }

    public static void registerOAIDListener(Context context, final OAIDListener listener) {
        if (listener == null) {
            return;
        }
        MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (isSupport && supplier != null && supplier.getOAID() != null && !supplier.getOAID().isEmpty()) {
                    listener.OnOAIDValid(supplier.getOAID());
                }
            }
        });
    }
}
