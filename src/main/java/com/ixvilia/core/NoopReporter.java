/*
 * Registration, payment, activation and init hooks that PayFlow calls alongside the other
 * reporters; every body is empty.
 */
package com.ixvilia.core;

import android.app.Application;

import com.ixvilia.bean.Order;

public class NoopReporter {
    public static void onRegister(String registerType, boolean isAutoRegister) {

    }

    public static void onPay(Order order) {

    }

    public static void onActive() {

    }

    public static void init(Application application) {

    }
}
