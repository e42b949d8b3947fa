/*
 * Runs the Task passed in when the request succeeds; a null task and any error response do
 * nothing.
 */
package com.ixvilia.widget;

import com.ixvilia.http.HttpClient.HttpCallback;

final class CloseCallback implements HttpCallback
{
    final Task task;

    CloseCallback(Task task) {
        this.task = task;
    }

    public void onSuccess2(String result)
    {
        if (this.task != null) {
            this.task.execute();
        }
    }

    public void onError2(String result, int type) {}
}
