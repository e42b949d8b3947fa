/*
 * HTTP callback that discards both success and error results.
 */
package com.ixvilia.widget;

import com.ixvilia.http.HttpClient.HttpCallback;

final class IgnoreHttpCallback
        implements HttpCallback
{
    public void onSuccess2(String result) {}

    public void onError2(String result, int type) {}
}
