/*
 * Runs WeChat sign-in and account binding. init creates and registers the shared IWXAPI. login
 * stores the callback and login type and sends an authorization request, and the WeChat result
 * arrives through handleIntent, which passes it to respHandler. On success the returned code is
 * exchanged for an access token, the token is checked, and the user info is fetched for its
 * unionid. That unionid then either logs in with the game server (login type 1) or is bound to the
 * current account. Each step runs inside the previous request's success callback, and many failure
 * paths report through QqLogin.onLoginFailed.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.account.UserInfoFragment;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WeChatLogin {

    /**
     * Read by init and requestAccessToken, so it must be set before either runs; appSecret is read
     * only by requestAccessToken.
     */
    public static String appId = "";

    public static String appSecret = "";

    private static Context context;

    /**
     * Activity that delivered the WeChat intent; respHandler finishes it after handling the
     * response.
     */
    private static Activity activity;

    public static IWXAPI wxApi;

    /**
     * Callback from the latest login, read when the server login result arrives, so a newer login
     * replaces it.
     */
    public static BaseCallBack callBack;

    /**
     * Handles every response dispatched through handleIntent; requests passed to onReq are
     * ignored.
     */
    private static IWXAPIEventHandler respHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {

        }

        @Override
        public void onResp(BaseResp resp) {
            // 拉起小程序的回调
            if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                String extraData = launchMiniProResp.extMsg;
            } else {
                // Only ERR_OK continues the flow. A cancel reports onLoginCancel, while a denial
                // or any other code reports the account invalid; each non-OK branch hides the
                // loading indicator.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        //先获取wxToken
                        String code = ((SendAuth.Resp) resp).code;
                        // The authorization code is exchanged for an access token by the next
                        // request.
                        requestAccessToken(code);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        SdkManager.getInstance().onLoginCancel();
                        HttpClient.dismissLoading();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        SdkManager.getInstance().onAccountInvalid();
                        HttpClient.dismissLoading();
                        break;
                    default:
                        SdkManager.getInstance().onAccountInvalid();
                        HttpClient.dismissLoading();
                }
            }

            // Runs after every response type, including mini program results, closing the activity
            // that delivered the intent.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    };

    /**
     * The activity parameter is used only for the loading indicator and does not set the static
     * activity field, which handleIntent sets. The indicator is shown only if sendReq reports that
     * the request was sent.
     */
    public static void login(Activity activity, int loginType, BaseCallBack baseCallBack) {
        callBack = baseCallBack;

        SendAuth.Req req = new SendAuth.Req();
        AccountStore.defaultLoginType = loginType;
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        boolean success = wxApi.sendReq(req);
        if (success) {
            HttpClient.showLoading(true, activity);
        }
    }

    /**
     * Must run before login and handleIntent, which both call wxApi; the registerApp result is
     * only logged, and only on success.
     */
    public static void init(Context context) {
        WeChatLogin.context = context;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        // 将应用的appId注册到微信
        boolean success = wxApi.registerApp(appId);
        if (success) {
            Logger.logInfo("init", "success");
        }
    }

     /**
      * Stores the activity so respHandler can finish it, then lets wxApi dispatch the intent to
      * respHandler.
      */
     public static void handleIntent(Intent intent, Activity activity) {
         WeChatLogin.activity = activity;
         activity.setIntent(intent);
         wxApi.handleIntent(intent, respHandler);
     }

    /**
     * wechat token
     * @param accessCode
     */
    private static void requestAccessToken(String accessCode) {
        // Code exchange: the app id, secret and code go in the query with grant_type
        // authorization_code.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token" + "?appid=" + appId + "&secret=" + appSecret + "&code=" + accessCode + "&grant_type=authorization_code";
        RequestParams tokenRequest = new RequestParams(url);
        x.http().get(tokenRequest, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                onAccessTokenResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                QqLogin.onLoginFailed();
                HttpClient.dismissLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Hides the indicator once the token response is handled, although the later requests
            // in the chain may still be pending.
            @Override
            public void onFinished() {
                HttpClient.dismissLoading();
            }
        });
    }

    private static void onAccessTokenResponse(String result) {
        // An empty body stops the flow without reporting a failure.
        if (result.equals("")) {
            return;
        }
        // A missing key throws JSONException, handled by the catch at the end, which reports
        // failure only in login mode.
        try {
            JSONObject jo = new JSONObject(result);
            final String accessToken = jo.getString("access_token");
            String refreshToken = jo.getString("refresh_token");
            final String openid = jo.getString("openid");
            String scope = jo.getString("scope");
            // The token is checked with the auth endpoint before user info is fetched; accessToken
            // and openid are final so the nested callbacks can use them.
            String url = "https://api.weixin.qq.com/sns/auth" + "?access_token=" + accessToken + "&openid=" + openid;

            RequestParams requestParams = new RequestParams(url);
            x.http().get(requestParams, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        String errmsg = jo.getString("errmsg");
                        // Only an errmsg of exactly ok continues; any other value reports failure.
                        if (errmsg.equals("ok")) {
                            String url = "https://api.weixin.qq.com/sns/userinfo" + "?access_token=" + accessToken + "&openid=" + openid;
                            RequestParams userRequest = new RequestParams(url);
                            x.http().get(userRequest, new Callback.CommonCallback<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        // The unionid decides the next step: login type 1 logs in
                                        // and any other type binds. A missing unionid throws and
                                        // is only printed, with no failure report.
                                        JSONObject userInfo = new JSONObject(result);

                                        if (AccountStore.defaultLoginType == 1) {
                                            loginByUnionId(userInfo.getString("unionid"));
                                        } else {
                                            bindWechat(userInfo.getString("unionid"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    QqLogin.onLoginFailed();
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }

                                /**
                                 * 通过unionid登录
                                 */
                                private void loginByUnionId(String unionId) {
                                    // Same request as the QQ unionid login, but the openid and
                                    // token come from this chain's captured values rather than
                                    // from a shared client.
                                    RequestParams requestParams = new RequestParams(ApiConfig.thirdLoginWxUrl);
                                    requestParams.addQueryStringParameter("unionid", unionId);
                                    requestParams.addQueryStringParameter("open_id", openid);
                                    requestParams.addQueryStringParameter("access_token", accessToken);
                                    requestParams.addQueryStringParameter("game_id", ApiConfig.gameId);
                                    requestParams.addQueryStringParameter("cid", ApiConfig.appKey);
                                    requestParams.addQueryStringParameter("ccid", ApiConfig.channelId);

                                    // Uses the static context set by init. The server JSON is
                                    // tagged with method WeChat and an empty password before going
                                    // to AccountStore.handleLoginResult with the stored callback.
                                    HttpClient.request(HttpMethod.GET, context, requestParams, false, new HttpClient.HttpCallback() {
                                        @Override
                                        public void onSuccess2(String result) {
                                            try {
                                                JSONObject jsonObject = JsonUtil.parseJsonObject(result);
                                                jsonObject.put("method", "WeChat");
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
                                 * 绑定微信
                                 *
                                 * @param unionid
                                 */
                                private void bindWechat(final String unionid) {
                                    // Same body shape as QQ binding but with auth_type wx; on
                                    // success the unionid is stored as the WeChat setting and the
                                    // bind status on the user info screen is refreshed.
                                    RequestParams requestParams = new RequestParams(ApiConfig.bindThirdUrl);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("unionid", unionid);
                                    map.put("auth_type", "wx");

                                    requestParams.setBodyContent(JsonUtil.mapToJsonString(map));

                                    HttpClient.request(HttpMethod.POST, context, requestParams, false, new HttpClient.HttpCallback() {
                                        @Override
                                        public void onSuccess2(String results) {
                                            SdkManager.sendToast("绑定成功");
                                            SetUpInfo.getInstance().setWechat(unionid);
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
                            QqLogin.onLoginFailed();
                        }
                    } catch (JSONException e) {
                        // A reply without errmsg lands here and reports failure.
                        e.printStackTrace();
                        QqLogin.onLoginFailed();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    QqLogin.onLoginFailed();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // In bind mode a malformed token reply reports nothing.
            if (AccountStore.defaultLoginType == 1) {
                QqLogin.onLoginFailed();
            }
        }

    }
}
