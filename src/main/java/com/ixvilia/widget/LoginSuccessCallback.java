/*
 * Runs after a successful login request. It clears session flags, refreshes tips, set-up and gift
 * data, shows the banner dialog and resets timed-welfare tracking before reporting the user to
 * callBack. For auto-login it first restores the last user; if that fails it shows the account
 * dialog and returns without calling successLogin. A request error marks the account invalid
 * through SdkManager.
 */
package com.ixvilia.widget;

import android.content.Context;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.TimedActivity.TimedActivityController;
import com.ixvilia.TimedActivity.TimedWelfareManager;
import com.ixvilia.core.PayFlow;
import com.ixvilia.http.HttpClient.HttpCallback;
import com.ixvilia.login.AccountStore;

final class LoginSuccessCallback implements HttpCallback
{
    final Context context;
    final boolean autoLogin;
    final BaseCallBack callBack;

    LoginSuccessCallback(Context context, boolean autoLogin, BaseCallBack callBack) {
        this.context = context;
        this.autoLogin = autoLogin;
        this.callBack = callBack;
    }

    public void onSuccess2(String result)
    {
        ApiConfig.sessionCookie = "";

        ApiConfig.isFirstWelcome = false;
        SdkRequests.refreshTips(this.context);
        SdkRequests.loadSetUpInfo(this.context, null);
        SdkRequests.loadGiftInfo(this.context, null);

        SdkRequests.loadGiftInfoWithCallback(this.context, null);
        SdkRequests.showBannerDialog(SdkManager.currentActivity);
        // The old welfare manager is released and the closed activity ID cleared, so the new
        // session's timed activities start fresh.
        if (TimedWelfareManager.instance != null) {
            TimedWelfareManager.instance.release();
        }
        TimedWelfareManager.closedActivityId = "";
        TimedActivityController.notifyStatus(this.context, 1);
        if (this.autoLogin) {
            if (!AccountStore.restoreLastUser()) {
                // In this case successLogin is never called; the account dialog takes over.
                SdkManager.getInstance().showAccountDialogAsync();
                return;
            }
            // Relies on currentUser having just been filled by restoreLastUser.
            SdkRequests.fetchUserProfile(ApiConfig.currentUser.getUserId(), this.callBack);

            ApiConfig.userId = ApiConfig.currentUser.getUserId();
            PayFlow.reportLogin(this.context, "auto", true);
        }
        // Set for both auto and non-auto logins.
        ApiConfig.isPaying = true;

        // For non-auto logins, currentUser is whatever was set before this response arrived.
        this.callBack.successLogin(ApiConfig.currentUser);
    }

    public void onError2(String result, int type)
    {
        SdkManager.getInstance().onAccountInvalid();
    }
}
