/*
 * xUtils string callback whose four handlers do nothing, for requests whose outcome goes unused.
 */
package com.ixvilia.widget;

import org.xutils.common.Callback;

final class IgnoreStringCallback
        implements Callback.CommonCallback<String>
{
    public void onSuccess(String result) {}

    public void onError(Throwable ex, boolean isOnCallback) {}

    public void onCancelled(Callback.CancelledException cex) {}

    public void onFinished() {}
}
