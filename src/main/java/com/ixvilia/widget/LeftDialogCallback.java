/*
 * Parses the response as a list of LeftDialogInfo, stores it with LeftDialogInfo.setLeftInfos and
 * then runs the optional Task. Errors are ignored.
 */
package com.ixvilia.widget;

import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.http.HttpClient.HttpCallback;
import com.ixvilia.http.JsonUtil;

import java.util.List;

final class LeftDialogCallback implements HttpCallback
{
    final Task task;

    LeftDialogCallback(Task task) {
        this.task = task;
    }

    public void onSuccess2(String result)
    {
        List<LeftDialogInfo> list = JsonUtil.fromJsonArray(result, LeftDialogInfo.class);
        LeftDialogInfo.setLeftInfos(list);
        // The task runs after the list is stored, so it sees the new data.
        if (this.task != null) {
            this.task.execute();
        }
    }

    public void onError2(String result, int type) {}
}
