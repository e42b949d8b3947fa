/*
 * Handles an age lookup for a uid. An age of 0 sends the user to the login dialog and stops. Any
 * other age stores the real-name and ID-card values in shared storage, builds an AgeLimit with the
 * caller's callback and copies its age into ApiConfig.realAge. An age below AgeLimit.minAdultAge
 * also asks WorkdayChecker and posts message 265 once when the day is not a workday.
 */
package com.ixvilia.widget;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpClient.HttpCallback;
import com.ixvilia.login.AccountStore;

import org.json.JSONException;
import org.json.JSONObject;

final class AgeCheckCallback implements HttpCallback
{
    final BaseCallBack callBack;
    final String uid;

    AgeCheckCallback(BaseCallBack callBack, String uid) {
        this.callBack = callBack;
        this.uid = uid;
    }

    public void onSuccess2(String result)
    {
        try {
            JSONObject ageObject = new JSONObject(result);
            // An age of 0 returns before any value is stored.
            if (ageObject.getInt("age") == 0) {
                AccountStore.showLoginDialog(this.callBack);
                return;
            }
            if (ageObject.getInt("age") < AgeLimit.minAdultAge) {
                // The workday result only decides whether message 265 is posted; the steps below
                // run either way.
                WorkdayChecker.checkWorkday(new WorkdayChecker.WorkdayCallback()
                {
                    public void onResult(boolean isWorkday) {
                        if (!isWorkday) {
                            SdkManager.getInstance().postMessageOnce(265);
                        }
                    } });
            }
            ageObject.put("has_profile", true);
            // getString throws when a key is missing, which skips the AgeLimit creation and leaves
            // realAge unchanged.
            SystemUtil.setSharedString(ApiConfig.realNameKey, ageObject.getString(ApiConfig.realNameKey));

            SystemUtil.setSharedString(ApiConfig.idCardKey, ageObject.getString(ApiConfig.idCardKey));

            AgeLimit ageLimit = new AgeLimit(ageObject.getInt("age"), 0, this.uid, true);

            ageLimit.setCallback(this.callBack);
            ApiConfig.realAge = ageLimit.getAge();
        } catch (JSONException e) {
            // JSON errors are only logged, and the callback is not invoked. onError2 does nothing.
            e.printStackTrace(); } } public void onError2(String result, int type) {}
}
