/*
 * Routes every SDK entry point to one of two implementations. When UpdateManager reports
 * isUpdated, the call goes to UpdateManager; otherwise it goes to the matching SdkManager method.
 * Only exit, accountSwitch, showFloat, onResume, login and initActivity check the loaded flag
 * first. The other calls dispatch immediately whatever the load state. Of the gated calls, exit
 * and accountSwitch are simply dropped before loading, with no flag recorded.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.online.UpdateManager;
import com.ixvilia.widget.SdkRequests;

// Calls made before the update component has loaded are recorded as pending flags on UpdateManager.
public class ZzDelegate {
    /**
     * Set by init after the chosen implementation's init call returns, so code running inside that
     * call cannot see it yet.
     */
    public static Application application;
    /**
     * The callBack and currentActivity fields are written only by initActivity before loading
     * ends, holding what the deferred call needs.
     */
    public static BaseCallBack callBack;
    public static Activity currentActivity;

    /**
     * Nothing happens before loading ends; without an update only the exit dialog is shown.
     */
    public static void exit() {
        // Before loading ends this call is dropped and records no pending flag, so an early exit
        // request is lost.
        if (UpdateManager.getInstance().loaded) {
            if (UpdateManager.getInstance().isUpdated()) {
                UpdateManager.getInstance().exit();
                return;
            }
            SdkManager.getInstance().showExitDialogSafely();
        }
    }

    public static void setOaid(String oaid) {
    }

    public static void hideFloat() {
        // hideFloat has no loaded check and no pending flag, unlike showFloat.
        if (UpdateManager.getInstance().isUpdated()) {
            UpdateManager.getInstance().hideFloat();
        } else {
            SdkManager.getInstance().hideFloatMenu();
        }
    }

    public static int getRealAge() {
        if (UpdateManager.getInstance().isUpdated()) {
            return UpdateManager.getInstance().getRealAge();
        }
        return SdkManager.getInstance().getStatus();
    }

    public static void report(GUserinfo userinfo) {
        if (UpdateManager.getInstance().isUpdated()) {
            UpdateManager.getInstance().report(userinfo);
        } else {
            SdkManager.getInstance().setUserInfo(userinfo);
        }
    }

    public static void accountSwitch() {
        // As with exit, a switch request made before loading is dropped rather than recorded.
        if (UpdateManager.getInstance().loaded) {
            if (UpdateManager.getInstance().isUpdated()) {
                UpdateManager.getInstance().accountSwitch();
            } else {
                SdkManager.getInstance().showAccountDialogAsync();
            }
        }
    }

    public static void pay(Order order) {
        // Payment dispatches immediately, even before loading ends; isUpdated alone picks the
        // path.
        if (UpdateManager.getInstance().isUpdated()) {
            UpdateManager.getInstance().pay(order);
        } else {
            SdkManager.getInstance().startPayment(order);
        }
    }

    /**
     * Before loading ends the request is only recorded in showFloatPending; once loaded the flag
     * is cleared after dispatch.
     */
    public static void showFloat() {
        if (UpdateManager.getInstance().loaded) {
            if (UpdateManager.getInstance().isUpdated()) {
                UpdateManager.getInstance().showFloat();
            } else {
                // Without an update: showFloatWindow attaches and shows the float ball
                // (OverlayManager.attach).
                SdkManager.getInstance().showFloatWindow();
            }
            // The flag is cleared in both branches, so a later load will not replay a request
            // already served.
            UpdateManager.getInstance().showFloatPending = false;
        } else {
            UpdateManager.getInstance().showFloatPending = true;
        }

    }

    public static void onResume(Activity activity) {
        // Same pattern as showFloat: dispatch once loaded and clear resumePending, otherwise only
        // set resumePending. The activity passed before loading is not stored here.
        if (UpdateManager.getInstance().loaded) {
            if (UpdateManager.getInstance().isUpdated()) {
                UpdateManager.getInstance().onResume(activity);
            } else {
                SdkManager.getInstance().onResume(activity);
            }
            UpdateManager.getInstance().resumePending = false;
        } else {
            UpdateManager.getInstance().resumePending = true;
        }
    }

    public static void init(Application app) {
        // The result of setContext picks the implementation to initialise. Only one of the two
        // init calls runs.
        if (UpdateManager.getInstance().setContext(app.getApplicationContext())) {
            UpdateManager.getInstance().init(app);
        } else {
            SdkManager.getInstance().init(app);
        }
        application = app;
        // SdkRequests is set up on every path, after the chosen implementation's init.
        SdkRequests.init(app);
    }

    public static void onPause(Activity activity) {
        // Pause and the remaining lifecycle calls dispatch without a loaded check.
        if (UpdateManager.getInstance().isUpdated()) {
            UpdateManager.getInstance().onPause(activity);
        } else {
            SdkManager.getInstance().onPause(activity);
        }
    }

    /**
     * The pending flag for a login made before loading is loginPending; once loaded it is
     * cleared after dispatch.
     */
    public static void login() {
        if (UpdateManager.getInstance().loaded) {
            if (UpdateManager.getInstance().isUpdated()) {
                UpdateManager.getInstance().login();
            } else {
                SdkManager.getInstance().startWelcomeFlow();
            }

            UpdateManager.getInstance().loginPending = false;
        } else {
            UpdateManager.getInstance().loginPending = true;
        }

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (UpdateManager.getInstance().isUpdated()) {
            UpdateManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            SdkManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    public static User getUser() {
        if (UpdateManager.getInstance().isUpdated()) {
            return UpdateManager.getInstance().getUser();
        }
        return SdkManager.getInstance().getCurrentUser();
    }

    public static void onDestroy(Activity activity) {
        if (UpdateManager.getInstance().isUpdated()) {
            UpdateManager.getInstance().onDestroy(activity);
        } else {
            SdkManager.getInstance().releaseResources(activity);
        }
    }

    public static void initActivity(Activity activity, BaseCallBack baseCallBack) {
        // Unlike the other gated calls, the activity and callback passed before loading are saved
        // in static fields for later use. Once loaded, the non-updated path starts SdkManager's
        // login with them directly.
        if (UpdateManager.getInstance().loaded) {
            if (UpdateManager.getInstance().isUpdated()) {
                UpdateManager.getInstance().initActivity(activity, baseCallBack);
                // This return exits before the activityInitPending line below runs.
                return;
            } else {
                SdkManager.getInstance().startLogin(activity, baseCallBack);
            }

            UpdateManager.getInstance().activityInitPending = false;
        } else {
            currentActivity = activity;
            callBack = baseCallBack;
            UpdateManager.getInstance().activityInitPending = true;
        }
    }
}
