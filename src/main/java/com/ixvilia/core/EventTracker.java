/*
 * Static hooks that PayFlow calls for activation, revenue, tracker start-up and registration;
 * every body here is empty, so each call returns at once.
 */
package com.ixvilia.core;

import android.app.Application;

public class EventTracker {

    public static void reportActivation() {
    }

    public static void reportRevenue(int amount) {
    }

    public static void initTracker(Application application) {
    }

    public static void reportRegister() {
    }
}
