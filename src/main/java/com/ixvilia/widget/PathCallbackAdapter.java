/*
 * Passes the raw success body to a PathCallback. Errors are dropped, so the callback fires only on
 * success.
 */
package com.ixvilia.widget;

import com.ixvilia.http.HttpClient.HttpCallback;

final class PathCallbackAdapter
        implements HttpCallback
{
    final ImageUtils.PathCallback callback;

    PathCallbackAdapter(ImageUtils.PathCallback callback) {
        this.callback = callback;
    }

    public void onSuccess2(String result)
    {
        this.callback.onPath(result);
    }

    public void onError2(String result, int type) {}
}
