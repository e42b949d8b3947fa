/*
 * Receives the result of a QQ login through the Tencent IUiListener. Cancel and error are reported
 * only when AccountStore.defaultLoginType is 1. A null or empty JSON response is reported as an
 * invalid account. Any other response goes to onJsonResult for a subclass to handle.
 */
package com.ixvilia.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixvilia.SdkManager;

import org.json.JSONObject;

public class LoginUiListener implements IUiListener {
    @Override
    public void onCancel() {
        if (AccountStore.defaultLoginType == 1) {
            SdkManager.getInstance().onLoginCancel();
        }
    }

    @Override
    public void onComplete(Object response) {
        if (response != null) {
            // The cast throws ClassCastException if the response is anything other than a
            // JSONObject.
            JSONObject jsonObject = (JSONObject) response;
            // 如果没有用户信息，做userInvalid的回调
            if (jsonObject != null && jsonObject.length() == 0) {
                SdkManager.getInstance().onAccountInvalid();
                return;
            }

            onJsonResult(jsonObject);
        } else {
            SdkManager.getInstance().onAccountInvalid();
        }
    }

    @Override
    public void onError(UiError uiError) {
        if (AccountStore.defaultLoginType == 1) {
            SdkManager.getInstance().getCallBack().failed(2, "登录失败" + uiError.errorCode);
        }
    }

    protected void onJsonResult(JSONObject jsonObject)  {
        // 需要子类实现
    }
}
