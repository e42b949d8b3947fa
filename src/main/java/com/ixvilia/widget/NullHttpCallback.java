/*
 * HTTP callback with empty success and error handlers.
 */
package com.ixvilia.widget;

import com.ixvilia.http.HttpClient.HttpCallback;

final class NullHttpCallback
        implements HttpCallback
{
    public void onSuccess2(String result) {}

    public void onError2(String result, int type) {}
}
