/*
 * Handles the init check. A non-empty body goes to UpdateManager.checkUpdate, and a result of 1
 * initialises the update manager, marks it loaded and refreshes it. Other results do nothing
 * further. An empty body or a request error cancels TimerHolder's timers and falls back to
 * SdkRequests.init.
 */
package com.ixvilia.widget;

import android.app.Application;
import android.text.TextUtils;

import com.ixvilia.online.UpdateManager;

import org.xutils.common.Callback;

final class SdkInitCallback implements Callback.CommonCallback<String>
{
    final Application application;

    SdkInitCallback(Application application) {
        this.application = application;
    }

    public void onSuccess(String result)
    {
        if (!TextUtils.isEmpty(result)) {
            int updateResult = UpdateManager.getInstance().checkUpdate(this.application, result);
            // Results other than 1 neither load the update nor run SdkRequests.init.
            if (updateResult == 1) {
                UpdateManager.getInstance().init(this.application);
                UpdateManager.getInstance().loaded = true;
                UpdateManager.getInstance().refresh();
            }
        } else {
            TimerHolder.cancelTimers();
            SdkRequests.init(this.application);
        }
    }

    public void onError(Throwable ex, boolean isOnCallback) {
        // The same fallback as an empty body, with the error logged afterwards.
        TimerHolder.cancelTimers();
        SdkRequests.init(this.application);
        ex.printStackTrace();
    }

    public void onCancelled(Callback.CancelledException cex) {}

    public void onFinished() {}
}
