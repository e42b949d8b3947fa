/*
 * Adds action, reg_time and method "trial" to the trial-account response and shows a TrialDialog
 * built from it. JSON errors are logged and request errors ignored, so neither shows a dialog.
 */
package com.ixvilia.widget;

import android.app.Activity;

import com.ixvilia.BaseCallBack;
import com.ixvilia.http.HttpClient.HttpCallback;
import com.ixvilia.login.TrialDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class TrialCallback implements HttpCallback
{
    final Activity activity;
    final BaseCallBack callBack;

    TrialCallback(Activity activity, BaseCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }



    public void onSuccess2(String result)
    {
        try {
            JSONObject res = new JSONObject(result);
            res.put("action", ApiConfig.registerKey);
            // The registration time comes from CommonUtils.formatDate, not from DateUtils in this
            // package.
            res.put("reg_time", CommonUtils.formatDate(null));
            res.put("method", "trial");
            new TrialDialog(this.activity, this.callBack, res).show();
            
            return;
        } catch (JSONException e) {
            e.printStackTrace(); }
    }
    public void onError2(String result, int type) {}
}
