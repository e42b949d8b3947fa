/*
 * Parses the response as a list of GiftInfo, stores it with GiftInfo.setGiftInfos and then runs
 * the optional Task. Errors are ignored.
 */
package com.ixvilia.widget;

import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.http.HttpClient.HttpCallback;
import com.ixvilia.http.JsonUtil;

import java.util.List;

final class GiftCallback implements HttpCallback
{
    final Task task;

    GiftCallback(Task task) {
        this.task = task;
    }

    public void onSuccess2(String result)
    {
        List<GiftInfo> list = JsonUtil.fromJsonArray(result, GiftInfo.class);
        GiftInfo.setGiftInfos(list);
        // The task runs after the list is stored, so it can read the new gift data.
        if (this.task != null) {
            this.task.execute();
        }
    }

    public void onError2(String result, int type) {}
}
