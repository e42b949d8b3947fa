/*
 * String callback whose success handler returns in every case and whose other handlers do nothing,
 * so the result has no effect.
 */
package com.ixvilia.widget;

import android.text.TextUtils;

import org.xutils.common.Callback;

final class SmsResultCallback implements Callback.CommonCallback<String>
{
    public void onSuccess(String s)
    {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if (s.equals("success")) {
            return;
        }
    }

    public void onError(Throwable throwable, boolean b) {}

    public void onCancelled(Callback.CancelledException e) {}

    public void onFinished() {}
}
