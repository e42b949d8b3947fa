/*
 * Reacts to a finished download: when UpdateManager.loadUpdate() returns true, it initialises the
 * update manager with the application, marks it loaded and refreshes it. Errors are only logged.
 */
package com.ixvilia.widget;

import java.io.File;

import com.ixvilia.online.UpdateManager;
import com.ixvilia.ZzDelegate;

import org.xutils.common.Callback;

final class ApkDownloadCallback implements Callback.CommonCallback<File>
{
    public void onSuccess(File result)
    {
        // The downloaded File argument is not read; the decision comes from loadUpdate alone.
        if (UpdateManager.getInstance().loadUpdate()) {
            UpdateManager.getInstance().init(ZzDelegate.application);
            UpdateManager.getInstance().loaded = true;
            UpdateManager.getInstance().refresh();
        }
    }

    public void onError(Throwable ex, boolean isOnCallback)
    {
        ex.printStackTrace();
    }

    public void onCancelled(Callback.CancelledException cex) {}

    public void onFinished() {}
}
