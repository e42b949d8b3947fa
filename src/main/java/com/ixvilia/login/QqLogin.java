/*
 * Drives QQ sign-in for the SDK. init builds the shared Tencent client, and login stores the
 * caller's callback and context in static fields, records the login type and opens QQ
 * authorization with loginListener. The listener hands the token JSON to onTokenResult. That
 * method stores the openid and token on the client, asks the QQ graph endpoint for the unionid,
 * and then either logs in with the game server (login type 1) or binds the QQ account to the
 * current user (any other type). Failures along the way go to onLoginFailed, which reports the
 * account as invalid and hides the loading indicator. init must run before login, because login
 * calls tencent directly.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.Tencent;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.account.UserInfoFragment;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.widget.ApiConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QqLogin {

    /**
     * Shared client created by init and null until then; login and onTokenResult both call it, so
     * they depend on init having run.
     */
    public static Tencent tencent;

    /**
     * Read once by init when the client is created, so it must be set before init.
     */
    public static String appId = "";

    /**
     * Activity from the latest login call, used as the request context by loginByUnionId and
     * bindQq.
     */
    private static Context context;

    /**
     * Callback from the latest login call. loginListener reads this static field when the result
     * arrives rather than capturing it, so a second login replaces it for any result still
     * pending.
     */
    private static BaseCallBack callBack;

    /**
     * Shared listener passed to tencent.login; after the base class handles the JSON, it forwards
     * it to onTokenResult with the stored callback.
     */
    public static LoginUiListener loginListener = new LoginUiListener() {
        @Override
        protected void onJsonResult(JSONObject jsonObject) {
            super.onJsonResult(jsonObject);
            onTokenResult(jsonObject, callBack);
        }
    };

    /**
     * The callback, context and login type are stored before tencent.login so the asynchronous
     * result finds them. The loading indicator shown afterwards is hidden by the result handlers.
     */
    public static void login(Activity activity, int loginType, BaseCallBack baseCallBack) {
        callBack = baseCallBack;

        context = activity;

        // Shared with WeChatLogin and read again in onTokenResult: 1 means log in, any other value
        // means bind to the current account.
        AccountStore.defaultLoginType = loginType;

        tencent.login(activity, "all", loginListener);

        HttpClient.showLoading(true, activity);
    }

    /**
     * Must be called before login; a second call replaces the existing client.
     */
    public static void init(Context context) {
        tencent = Tencent.createInstance(appId, context);
    }

    /**
     * 处理QQ授权结果，保存token并查询unionid
     * @param jsonObject
     */
    public static void onTokenResult(JSONObject jsonObject, final BaseCallBack baseCallBack) {
        // Any exception in this block, such as a missing ret, openid, access_token or expires_in,
        // ends in onLoginFailed.
        try {
            // A ret other than 0 is treated as a failed authorization.
            if (jsonObject.getInt("ret") == 0) {
                String openId = jsonObject.getString("openid");
                String accessToken = jsonObject.getString("access_token");
                String expiresIn = jsonObject.getString("expires_in");
                // Stores the credentials on the shared client so loginByUnionId can read them back
                // through getOpenId and getAccessToken.
                tencent.setOpenId(openId);
                tencent.setAccessToken(accessToken, expiresIn);

                String url = "https://graph.qq.com/oauth2.0/me?access_token=" + accessToken+"&unionid=1";
                final RequestParams requestParams = new RequestParams(url);
                x.http().get(requestParams, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        // Only a body starting with exactly "callback( " and ending with " );" is
                        // parsed. The JSON is cut from the first { up to the last ");", so for
                        // callback( {"unionid":"u1"} ); the parsed text is {"unionid":"u1"} plus a
                        // trailing space, which JSONObject accepts.
                        if (result.startsWith("callback( ") && result.endsWith(" );")) {
                            String json = result.substring(result.indexOf("{"), result.lastIndexOf(");"));

                            try {
                                JSONObject unionInfo = new JSONObject(json);
                                String unionId = unionInfo.getString("unionid");
                                // An empty unionid counts as failure, and a missing unionid key
                                // throws and reaches onLoginFailed below.
                                if (!unionId.equals("")) {
                                    if (AccountStore.defaultLoginType == 1) {
                                        loginByUnionId(unionId);
                                    } else {
                                        bindQq(unionId);
                                    }
                                } else {
                                    onLoginFailed();
                                }

                                // Returning here means the onLoginFailed call after the if runs
                                // only when the wrapper test fails or parsing throws.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        onLoginFailed();

                    }

                    // On a network failure the toast and dismissal always happen, but the account
                    // is reported invalid only in login mode, so a failed bind only shows the
                    // toast.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        SdkManager.sendToast("请求失败，请检查网络连接是否正常！");
                        HttpClient.dismissLoading();
                        if (AccountStore.defaultLoginType == 1) {
                            onLoginFailed();
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    // Runs after onSuccess or onError, so the indicator is hidden here even if the
                    // branch above did not hide it.
                    @Override
                    public void onFinished() {
                        HttpClient.dismissLoading();
                    }

                    /**
                     * QQ登录  通过unionid登录
                     * @param unionId
                     */
                    private void loginByUnionId(final String unionId) {
                        // Sends the unionid, the openid and token stored on the shared client, and
                        // the game, app key and channel ids from ApiConfig to the QQ login
                        // endpoint.
                        RequestParams requestParams = new RequestParams(ApiConfig.thirdLoginQqUrl);
                        requestParams.addQueryStringParameter("unionid", unionId);
                        requestParams.addQueryStringParameter("open_id", tencent.getOpenId());
                        requestParams.addQueryStringParameter("access_token", tencent.getAccessToken());
                        requestParams.addQueryStringParameter("game_id", ApiConfig.gameId);
                        requestParams.addQueryStringParameter("cid", ApiConfig.appKey);
                        requestParams.addQueryStringParameter("ccid", ApiConfig.channelId);

                        // On success the server JSON is tagged with method QQ and an empty
                        // password, then passed to AccountStore.handleLoginResult together with
                        // the callback stored by login.
                        HttpClient.request(HttpMethod.GET, context, requestParams, false, new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess2(String result) {
                                try {
                                    JSONObject jsonObject = JsonUtil.parseJsonObject(result);
                                    jsonObject.put("method", "QQ");
                                    jsonObject.put("password", "");
                                    AccountStore.handleLoginResult(callBack, jsonObject);
                                    HttpClient.dismissLoading();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    HttpClient.dismissLoading();
                                }
                            }

                            @Override
                            public void onError2(String error, int code) {
                                HttpClient.dismissLoading();
                            }
                        });
                    }

                    /**
                     * 绑定QQ
                     * @param unionid
                     */
                    private void bindQq(final String unionid) {
                        // Posts the unionid with auth_type qq as a JSON body; on success the local
                        // QQ setting and the bind status on the user info screen are updated.
                        RequestParams requestParams = new RequestParams(ApiConfig.bindThirdUrl);
                        Map<String, String> map = new HashMap<>();
                        map.put("unionid", unionid);
                        map.put("auth_type", "qq");

                        requestParams.setBodyContent(JsonUtil.mapToJsonString(map));

                        HttpClient.request(HttpMethod.POST, context, requestParams, false, new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess2(String results) {
                                SdkManager.sendToast("绑定成功");
                                SetUpInfo.getInstance().setQq(unionid);
                                UserInfoFragment.refreshBindStatus();
                                HttpClient.dismissLoading();
                            }

                            @Override
                            public void onError2(String error, int code) {
                                HttpClient.dismissLoading();
                            }
                        });
                    }
                });
            } else {

                onLoginFailed();
            }
        } catch (Exception e) {
            onLoginFailed();
        }
    }

    /**
     * 登录失败
     */
    public static void onLoginFailed() {
        // WeChatLogin also uses this for its failure paths.
        SdkManager.getInstance().onAccountInvalid();
        HttpClient.dismissLoading();
    }
}
