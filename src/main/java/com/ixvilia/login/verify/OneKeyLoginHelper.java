/*
 * Drives phone-number one-key login through the JVerification SDK. The static initSdk initializes
 * the SDK with retries and then pre-logs in. Constructing a helper stores the result callback,
 * installs dp-sized portrait and landscape page styles, and opens the auth page.
 * VerifyResultListener receives the page result and passes a token to verifyLoginToken, which has
 * the verification service resolve the phone value. requestLocalLogin then sends that value to the
 * game server, which logs the user in directly or through an account chooser. Failed attempts end
 * in handleLoginFailure, which shows a toast, reports an empty result, closes the page and shows
 * the account dialog.
 */
package com.ixvilia.login.verify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.ixvilia.SdkManager;
import com.ixvilia.dialog.ListDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.DeviceInfo;
import com.ixvilia.widget.SdkRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OneKeyLoginHelper {
    /**
     * Success code of the SDK's init callback, checked only in initSdk; verifyLoginToken compares
     * the same 8000 literally against the verification service's reply.
     */
    private static int CODE_SUCCESS = 8000;
    /**
     * Set true when init succeeds and false once four init attempts have failed; it starts true,
     * so it stays true until init gives up.
     */
    public static boolean loginEnabled = true;
    /**
     * Failure counter shared by initSdk and VerifyResultListener; each path resets it to zero when
     * it succeeds or gives up.
     */
    static int retryCount;
    /**
     * Result codes of the auth page, read by VerifyResultListener and TokenFallbackRunnable;
     * CODE_NO_MOBILE_DATA selects the mobile-data toast.
     */
    static int CODE_PRELOGIN_OK = 6000;
    static int CODE_USER_CANCEL = 6001;
    static int CODE_SWITCH_LOGIN = 6002;
    static int CODE_TOKEN_TIMEOUT = 7002;
    static int CODE_LOGIN_BUSY = 6004;
    static int CODE_NO_MOBILE_DATA = 2016;
    /**
     * Static, so each new helper replaces the callback that every instance, page button and
     * failure path reports to.
     */
    private static SdkRequests.UploadCallback loginCallback;

    /**
     * The callback must be stored before initAuthPage runs, because the page opened there reports
     * results and failures through loginCallback.
     */
    public OneKeyLoginHelper(Activity activity, int i, int i2, SdkRequests.UploadCallback uploadCallback) {
        loginCallback = uploadCallback;
        initAuthPage(activity, i, i2);
    }

    /**
     * Opens the SDK auth page with the auto-finish flag false, so the page stays open until
     * dismissAuthPage or handleLoginFailure closes it. AuthRetryTask calls this again for retries,
     * each time with a fresh VerifyResultListener. Page events are ignored.
     */
    void startAuthPage(Activity activity) {
        JVerificationInterface.loginAuth(activity, false, new VerifyResultListener(this, activity), new AuthPageEventListener() {
            @Override
            public void onEvent(int code, String message) {
            }
        });
    }

    private void initAuthPage(Activity activity, int i, int i2) {
        // Converts the pixel size to dp so the builder offsets below are fractions of the screen;
        // e.g. 1080 by 2340 px at density 3.0 gives 360 by 780 dp.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        int widthDp = (int) (displayMetrics.widthPixels / density);
        int heightDp = (int) (displayMetrics.heightPixels / density);
        // Installs the portrait and landscape styles before the page is opened, so the first page
        // already uses them.
        JVerificationInterface.setCustomUIWithConfig(buildPortraitConfig(widthDp, heightDp, activity), buildLandscapeConfig(widthDp, heightDp, activity));
        startAuthPage(activity);
    }

    /**
     * Common end of every failed attempt: shows the message, reports an empty result to
     * loginCallback, closes the auth page and falls back to the account dialog.
     */
    void handleLoginFailure(String message) {
        SdkManager.sendToast(message);
        loginCallback.onResult("");
        JVerificationInterface.dismissLoginAuthActivity();
        SdkManager.getInstance().showAccountDialog();
    }

    /**
     * Exchanges the SDK login token for the phone value at the verification service. A reply code
     * of 8000 forwards the phone value to requestLocalLogin. Any other code, an unparsable reply
     * or a network error ends in handleLocalLoginFailed, and a cancelled request does nothing.
     */
    final void verifyLoginToken(String loginToken, Activity activity) {
        RequestParams requestParams = new RequestParams("https://api.verification.jpush.cn/v1/web/loginTokenVerify");
        Map<String, String> body = new HashMap<>();
        body.put("loginToken", loginToken);
        requestParams.setBodyContent(JsonUtil.mapToJsonString(body));
        requestParams.addHeader("Content-Type", "application/json");
        // Basic credentials are the JPUSH_APPKEY and JPUSH_MASTER manifest meta-data joined by a
        // colon. NO_WRAP keeps the Base64 text on one line, because default encoding adds a line
        // break that would corrupt the header.
        requestParams.addHeader("Authorization", "Basic " + Base64.encodeToString((AppInfoUtils.getMetaData(activity, "JPUSH_APPKEY") + ":" + AppInfoUtils.getMetaData(activity, "JPUSH_MASTER")).getBytes(), Base64.NO_WRAP));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code") == 8000) {
                        requestLocalLogin(response.getString("phone"), activity);
                    } else {
                        handleLocalLoginFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleLocalLoginFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handleLocalLoginFailed();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Lists the login_name of each user in a dialog; because the names are added in array order,
     * the chosen position indexes users directly. The chosen user is tagged with the server's
     * action, method localPhone and an empty password, then handed to AccountStore. A user without
     * login_name aborts before the dialog with handleLocalLoginFailed.
     */
    private void showAccountChooser(final JSONArray users, final Activity activity, final String action) {
        List<String> loginNames = new ArrayList<>();
        try {
            for (int i = 0; i < users.length(); i++) {
                loginNames.add(users.getJSONObject(i).getString("login_name"));
            }
            // Closes the auth page and reports an empty result before the dialog is shown; the
            // real login finishes only when an item is picked.
            dismissAuthPage();
            new ListDialog(activity, loginNames, "选择账号", ApiConfig.secondSeparator, new ListDialog.ItemListener() {
                @Override
                public void onItemSelected(String item, int position) {
                    try {
                        JSONObject user = users.getJSONObject(position);
                        user.put("action", action);
                        user.put("method", "localPhone");
                        user.put("password", "");
                        AccountStore.handleLoginResult(SdkManager.getInstance().callBack, user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleLocalLoginFailed();
                    }
                }
            }).show();
        } catch (JSONException e) {
            e.printStackTrace();
            handleLocalLoginFailed();
        }
    }

    /**
     * Portrait style: the dialog is four fifths of the width and one third of the height in dp.
     * The number field sits at heightDp/11 with the slogan 30 below, and the button sits at
     * heightDp/5 at half the width. For 360 by 780 dp that gives a 288 by 260 dialog, number at
     * 70, slogan at 100, and a 180-wide button at 156.
     */
    private JVerifyUIConfig buildPortraitConfig(int widthDp, int heightDp, Activity activity) {
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(AccountStore.getResourceId("zz_login_other_right", "mipmap", activity));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The image view's margin and width use the pixel width from DeviceInfo, not dp; with 1080
        // the left margin is 540 and the width 310.
        layoutParams.setMargins(DeviceInfo.getScreenWidth(activity) / 2, 30, 0, 0);
        layoutParams.width = (DeviceInfo.getScreenWidth(activity) / 3) - 50;
        imageView.setLayoutParams(layoutParams);
        // Colours are packed ARGB ints. Privacy state true starts with the agreement ticked, and
        // the hint toast appears when login is tapped with the agreement unticked.
        builder.setAuthBGImgPath("zz_auth_edit").setNavHidden(true).setLogoHidden(true).setNumberColor(-13421773).setLogBtnText("一键登录").setLogBtnTextColor(Color.WHITE).setLogBtnImgPath("umcsdk_login_btn_bg").setAppPrivacyColor(-10066330, -16742960).setUncheckedImgPath("umcsdk_uncheck_image").setCheckedImgPath("umcsdk_check_image").setAppPrivacyOne("用户协议", "https://h5.sdk.example/uc/user/protocolv2").setSloganTextColor(-6710887);
        int numberOffsetY = heightDp / 11;
        builder.setNumFieldOffsetY(numberOffsetY).setSloganOffsetY(numberOffsetY + 30).setLogBtnOffsetY(heightDp / 5).setLogBtnWidth(widthDp / 2).setPrivacyOffsetY(10).setPrivacyOffsetX(20).setPrivacyState(true).setDialogTheme((widthDp * 4) / 5, heightDp / 3, 0, 0, false).enableHintToast(true, Toast.makeText(activity, "请先勾选登录协议", Toast.LENGTH_SHORT)).addCustomView(imageView, true, new JVerifyUIClickCallback() {
            // Tapping the custom image only reports an empty result; the true flag asks the SDK to
            // close the page on click.
            @Override
            public void onClicked(Context context, View view) {
                loginCallback.onResult("");
            }
        });
        return builder.build();
    }

    /**
     * Landscape style: the dialog is half the width and two thirds of the height, the number sits
     * at heightDp/5, and the button sits at heightDp/3 plus 20 at a quarter of the width. For 780
     * by 360 dp that gives a 390 by 240 dialog, number at 72, slogan at 102, and a 195-wide button
     * at 140. Unlike portrait, no privacy X offset is set.
     */
    private JVerifyUIConfig buildLandscapeConfig(int widthDp, int heightDp, Activity activity) {
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(AccountStore.getResourceId("zz_login_other_right", "mipmap", activity));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The image margin is a third, and the width a sixth minus 50, of the DeviceInfo pixel
        // width; 2340 gives 780 and 340.
        layoutParams.setMargins(DeviceInfo.getScreenWidth(activity) / 3, 30, 0, 0);
        layoutParams.width = (DeviceInfo.getScreenWidth(activity) / 6) - 50;
        imageView.setLayoutParams(layoutParams);
        builder.setAuthBGImgPath("zz_auth_edit").setNavHidden(true).setLogoHidden(true).setNumberColor(-13421773).setLogBtnText("一键登录").setLogBtnTextColor(Color.WHITE).setLogBtnImgPath("umcsdk_login_btn_bg").setAppPrivacyColor(-10066330, -16742960).setUncheckedImgPath("umcsdk_uncheck_image").setCheckedImgPath("umcsdk_check_image").setAppPrivacyOne("用户协议", "https://h5.sdk.example/uc/user/protocolv2").setSloganTextColor(-6710887);
        int numberOffsetY = heightDp / 5;
        builder.setNumFieldOffsetY(numberOffsetY).setSloganOffsetY(numberOffsetY + 30).setLogBtnOffsetY((heightDp / 3) + 20).setLogBtnWidth(widthDp / 4).setPrivacyOffsetY(10).setPrivacyState(true).setDialogTheme(widthDp / 2, (heightDp * 2) / 3, 0, 0, false).enableHintToast(true, Toast.makeText(activity, "请先勾选登录协议", Toast.LENGTH_SHORT)).addCustomView(imageView, true, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                loginCallback.onResult("");
            }
        });
        return builder.build();
    }

    /**
     * Initializes the SDK in debug mode and, on the success code, enables login and starts
     * preLogin. A failed init re-calls initSdk and returns before the reset. The count reaches 4
     * on the fourth failure, which disables login, so at most four init calls run. Exceptions
     * thrown by the init call are swallowed.
     */
    public static void initSdk(final Context context) {
        try {
            JVerificationInterface.setDebugMode(true);
            JVerificationInterface.init(context, new RequestCallback<String>() {
                @Override
                public void onResult(int code, String message) {
                    if (code == CODE_SUCCESS) {
                        loginEnabled = true;
                        preLogin(context);
                    } else {
                        retryCount++;
                        if (retryCount <= 3) {
                            initSdk(context);
                            return;
                        }
                        loginEnabled = false;
                    }
                    // Reached on success and after giving up, so the next sequence starts from
                    // zero.
                    retryCount = 0;
                }
            });
        } catch (Exception unused) {
        }
    }

    /**
     * Posts the phone value and game_id to the game server's phone login endpoint. An action equal
     * to ApiConfig.registerKey passes the whole reply as the login result. Otherwise user_list
     * decides: no users fails, one user is tagged as in the chooser and logged in, and several
     * open showAccountChooser.
     */
    private void requestLocalLogin(String encryptedPhone, final Activity activity) {
        RequestParams requestParams = new RequestParams(ApiConfig.phoneClickLoginUrl);
        Map<String, String> body = new HashMap<>();
        body.put("encrypted", encryptedPhone);
        body.put("game_id", ApiConfig.gameId);
        requestParams.setBodyContent(JsonUtil.mapToJsonString(body));
        HttpClient.request(HttpMethod.POST, activity, requestParams, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getString("action").equals(ApiConfig.registerKey)) {
                        response.put("method", "localPhone");
                        AccountStore.handleLoginResult(SdkManager.getInstance().callBack, response);
                    } else {
                        JSONArray users = response.getJSONArray("user_list");
                        // getJSONArray throws when user_list is missing, so that case reaches the
                        // catch rather than the null test; an empty list fails here.
                        if (users == null || users.length() == 0) {
                            handleLocalLoginFailed();
                            return;
                        } else if (users.length() != 1) {
                            // Returns before dismissAuthPage, since showAccountChooser closes the
                            // page itself.
                            showAccountChooser(users, activity, response.getString("action"));
                            return;
                        } else {
                            JSONObject user = users.getJSONObject(0);
                            user.put("action", response.getString("action"));
                            user.put("method", "localPhone");
                            user.put("password", "");
                            AccountStore.handleLoginResult(SdkManager.getInstance().callBack, user);
                        }
                    }
                    // Runs only after the register and single-user paths.
                    dismissAuthPage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleLocalLoginFailed();
                }
            }

            @Override
            public void onError2(String message, int code) {
                // Server errors show the server's own message rather than the fixed fallback text.
                handleLoginFailure(message);
            }
        });
    }

    public static boolean isVerifyEnabled(Context context) {
        return JVerificationInterface.checkVerifyEnable(context);
    }

    /**
     * Pre-login with a 5000 ms timeout, started only after a successful init; its result is
     * ignored.
     */
    private static void preLogin(Context context) {
        JVerificationInterface.preLogin(context, 5000, new PreLoginListener() {
            @Override
            public void onResult(int code, String content) {
            }
        });
    }

    private void handleLocalLoginFailed() {
        // Fixed message telling the user that local-number login failed and to log in with an
        // account.
        handleLoginFailure("本机号码登录失败，请账号登录");
    }

    /**
     * Reports an empty result and closes the auth page; used after a successful login and before
     * the chooser dialog.
     */
    private void dismissAuthPage() {
        loginCallback.onResult("");
        JVerificationInterface.dismissLoginAuthActivity();
    }
}
