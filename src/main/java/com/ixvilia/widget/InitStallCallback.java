/*
 * Stores "1" under "init_stall" in shared storage only when the response body is exactly "ok".
 * Other bodies and errors leave the value unset.
 */
package com.ixvilia.widget;

import com.zalmezo.utils.SystemUtil;

import org.xutils.common.Callback;

final class InitStallCallback implements Callback.CommonCallback<String>
{
    public void onSuccess(String result)
    {
        if (result.equals("ok"))
            SystemUtil.setSharedString("init_stall", "1");
    }

    public void onError(Throwable ex, boolean isOnCallback) {}

    public void onCancelled(Callback.CancelledException cex) {}

    public void onFinished() {}
}
