/*
 * Reads the SDK config response into static login settings: the QQ app ID, the WeChat app ID and
 * key, and the config switch. QQ login is initialised only when its ID is non-empty, and WeChat
 * only when both its ID and its secret are.
 */
package com.ixvilia.widget;

import android.content.Context;

import com.ixvilia.http.HttpClient.HttpCallback;
import com.ixvilia.login.QqLogin;
import com.ixvilia.login.WeChatLogin;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigCallback
        implements HttpCallback
{
    final Context context;

    ConfigCallback(Context context) {
        this.context = context;
    }

    public void onSuccess2(String result)
    {
        try {
            JSONObject resultObj = new JSONObject(result);
            // A missing key throws at that point; fields assigned before it keep their new values
            // and no login is initialised.
            QqLogin.appId = resultObj.getString("qq_id");
            WeChatLogin.appId = resultObj.getString("wechat_id");
            WeChatLogin.appSecret = resultObj.getString("wechat_key");
            // The config_sw value becomes ApiConfig.sdkInitialized.
            ApiConfig.sdkInitialized = resultObj.getBoolean("config_sw");
            if (!CommonUtils.isEmpty(QqLogin.appId)) {
                QqLogin.init(this.context);
            }

            if ((!CommonUtils.isEmpty(WeChatLogin.appId)) && (!CommonUtils.isEmpty(WeChatLogin.appSecret)))
                WeChatLogin.init(this.context);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onError2(String result, int type) {}
}
