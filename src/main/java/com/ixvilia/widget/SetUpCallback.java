/*
 * Parses the set-up info response, makes it the shared SetUpInfo instance and saves its login
 * phone. Then it runs the Task if one was given, or else refreshes a visible SetUpFragment.
 */
package com.ixvilia.widget;

import com.ixvilia.account.SetUpFragment;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.http.HttpClient.HttpCallback;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;

final class SetUpCallback implements HttpCallback
{
    final Task task;

    SetUpCallback(Task task) {
        this.task = task;
    }

    public void onSuccess2(String result)
    {
        SetUpInfo bean = JsonUtil.fromJson(result, SetUpInfo.class);
        SetUpInfo.setInstance(bean);
        AccountStore.savePhone(bean.getLogin_phone());
        // The task and the fragment refresh exclude each other, so with a task the fragment is not
        // refreshed here.
        if (this.task != null)
        {
            this.task.execute();
        } else if (SetUpFragment.instance != null) {
            SetUpFragment.instance.refreshInfo();
        }
    }

    public void onError2(String result, int type) {}
}
