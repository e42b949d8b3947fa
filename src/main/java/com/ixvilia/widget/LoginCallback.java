/*
 * Completes an account login from the server response. It tags the JSON as an account login with
 * an empty password, saves the token, reloads set-up info and parses the user. On success it
 * stores the JSON under "object", closes any visible LoginDialog, records the user ID and reports
 * "success" through the PathCallback. Any exception reports "fail".
 */
package com.ixvilia.widget;

import android.content.Context;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpClient.HttpCallback;
import com.ixvilia.login.AccountStore;
import com.ixvilia.login.LoginDialog;

import org.json.JSONObject;

final class LoginCallback implements HttpCallback
{


    LoginCallback(String password, Context context, ImageUtils.PathCallback callback) {
        this.password = password;
        this.context = context;
        this.callback = callback;
    }


    public void onSuccess2(String result)
    {
        try {
            JSONObject resultJson = new JSONObject(result);
            resultJson.put("method", "account");
            // The stored JSON carries an empty password field, not the password given to the
            // constructor.
            resultJson.put("password", "");
            // The token is saved and set-up info requested before parsing, so both happen even
            // when parsing gives no user.
            AccountStore.saveToken(resultJson.getString(AccountStore.tokenKey));
            SdkRequests.loadSetUpInfo(this.context, null);
            ApiConfig.currentUser = AccountStore.parseUser(resultJson.toString());
            if (ApiConfig.currentUser == null) {
                // This path shows a toast and returns without calling the callback at all.
                SdkManager.sendToast("自动登录失败，请手动重新登录");
                return;
            }
            
            SystemUtil.setSharedString("object", resultJson.toString());
            
            if (LoginDialog.instance != null && LoginDialog.instance.isShowing()) {
                LoginDialog.instance.dismiss();
            }

            ApiConfig.userId = ApiConfig.currentUser.getUserId();
            this.callback.onPath("success");
        } catch (Exception e) {
            e.printStackTrace();
            // onError2 does nothing, so a failed request never reaches the callback either.
            this.callback.onPath("fail"); } } public void onError2(String result, int type) {} final String password; final Context context; final ImageUtils.PathCallback callback; }
