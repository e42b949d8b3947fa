package com.ixvilia.online;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixvilia.BaseCallBack;
import com.ixvilia.ZzDelegate;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

/**
 * Hot-update loader. Calls that the game makes before loading ends are kept as pending flags by
 * ZzDelegate and replayed by refresh(). No updated component is ever in place here: setContext,
 * loadUpdate and isUpdated answer false and checkUpdate answers 0, so ZzDelegate always routes to
 * SdkManager and the forwarding methods below are never reached.
 */
public class UpdateManager {
    /**
     * This is a lazy singleton. getInstance() is synchronized, so only one instance is created.
     */
    private static UpdateManager instance;

    /**
     * refresh() does nothing until this is true, and nothing in this class sets it.
     */
    public boolean loaded;
    /** A login() made before loading ended. */
    public boolean loginPending;
    /** A showFloat() made before loading ended. */
    public boolean showFloatPending;
    /** An onResume() made before loading ended. */
    public boolean resumePending;
    /** An initActivity() made before loading ended; its arguments wait in ZzDelegate. */
    public boolean activityInitPending;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /** True when a downloaded update is ready to run; none is kept here. */
    public boolean setContext(Context context) {
        return false;
    }

    /** 1 when the version answer brings an update that is ready to run; never here. */
    public int checkUpdate(Context context, String versionAnswer) {
        return 0;
    }

    public boolean loadUpdate() {
        return false;
    }

    public boolean isUpdated() {
        return false;
    }

    /** Replays the calls made before loading ended, in the order the game makes them. */
    public void refresh() {
        if (!loaded) {
            return;
        }
        // initActivity replays only when an activity is known. Its flag, like loginPending and
        // showFloatPending, is not cleared here. A second refresh() would replay those calls
        // again.
        if (activityInitPending && ZzDelegate.currentActivity != null) {
            ZzDelegate.initActivity(ZzDelegate.currentActivity, ZzDelegate.callBack);
        }
        // The resume flag is cleared even when no activity is known, so that resume is dropped.
        if (resumePending) {
            if (ZzDelegate.currentActivity != null) {
                ZzDelegate.onResume(ZzDelegate.currentActivity);
            }
            resumePending = false;
        }
        // login runs after init and resume, and the float ball after login.
        if (loginPending) {
            ZzDelegate.login();
        }
        if (showFloatPending) {
            ZzDelegate.showFloat();
        }
    }

    // The updated component's entries, reached only while isUpdated() is true.

    public void init(Application application) {
    }

    public void restoreActivities() {
    }

    public void exit() {
    }

    public void hideFloat() {
    }

    public void showFloat() {
    }

    public int getRealAge() {
        return 0;
    }

    public void report(GUserinfo userinfo) {
    }

    public void accountSwitch() {
    }

    public void pay(Order order) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void login() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public User getUser() {
        return null;
    }

    public void initActivity(Activity activity, BaseCallBack callBack) {
    }
}
