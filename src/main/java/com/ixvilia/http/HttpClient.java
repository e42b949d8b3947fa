/*
 * Sends xUtils HTTP requests with a token header and fixed game query parameters, shows a shared
 * loading dialog while they run, and turns each answer into calls on an HttpCallback. A plain
 * "SUCCESS" body and a JSON body with code 200 go to the success methods. Other JSON codes either
 * open the update dialog, or toast through handleErrorCode, or reach the failure methods through
 * fail; transport errors report code -200. The loading dialog is one static instance, so
 * concurrent requests share it and the first to finish dismisses it.
 */
package com.ixvilia.http;

import android.content.Context;

import com.ixvilia.ZzManager;
import com.ixvilia.SdkManager;
import com.ixvilia.login.AccountStore;
import com.ixvilia.updateApk.UpdateDialog;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.CrashHandler;
import com.ixvilia.widget.Logger;

import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.http.BaseParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpClient {
    /**
     * These codes are compared against the "code" field of the JSON body, not against the HTTP
     * status.
     */
    private static int SUCCESS_CODE = 200;// 成功
    private static int NETWORK_ERROR_CODE = -1;//网络异常
    private static int DATA_ERROR_CODE = -500;//数据异常
    private static int UPDATE_CODE = 888;//需要更新游戏版本
    private static int DATA_EXISTS_CODE = -501;//数据已存在
    private static int DATA_FORMAT_ERROR_CODE = -502;//数据错误
    private static int NOT_FOUND_CODE = -504;//未找到数据
    private static int NOT_LOGIN_CODE = -401;//请先登录
    private static int LOCAL_ERROR_CODE = -200;//本地异常

    private static LoadingDialog loadingDialog;

    public static void requestWithLoading(HttpMethod method,
                                Context context,
                                RequestParams params,
                                HttpCallback callback) {
        request(method, context, params, true, callback);
    }

    /**
     * The four-argument form always shows the loading dialog.
     */
    public static void request(HttpMethod method, Context context, RequestParams params, HttpCallback callback) {
        requestWithLoading(method, context, params, callback);
    }

    public static void request(final HttpMethod method,
                               final Context context,
                               final RequestParams params,
                               boolean showLoading,
                               final HttpCallback callback) {
        showLoading(showLoading, context);

        Logger.logInfo("request-body", CommonUtils.toSafeString(params.getBodyContent()));

        // A token header the caller already set wins; the stored account token is added only when
        // that header is absent or empty. If several token headers exist, the last one decides.
        String explicitToken = null;
        for (BaseParams.Header header : params.getHeaders()) {
            if ("token".equals(header.key)) {
                explicitToken = header.getValueStrOrEmpty();
            }
        }
        if (CommonUtils.isEmpty(explicitToken)) {
            params.addHeader("token", AccountStore.getToken());
        }

        // Every request carries the game id, app key, channel id and the fixed vs value as query
        // parameters, added after any the caller set.
        params.addQueryStringParameter("ccgame_id", ApiConfig.gameId);
        params.addQueryStringParameter("cid", ApiConfig.appKey);
        params.addQueryStringParameter("ccid", ApiConfig.channelId);
        params.addQueryStringParameter("vs", "134");

        List<KeyValue> queryParams = params.getQueryStringParams();
        // Rebuilds the full URL only for logging. The first parameter is prefixed with the uri and
        // "?", and later ones with "&", so a=1 and b=2 give "uri?a=1&b=2"; a null value is written
        // as "null".
        StringBuffer stringBuffer = new StringBuffer();
        for (KeyValue item : queryParams) {
            stringBuffer.append(stringBuffer.toString().length() == 0 ? params.getUri() + "?" : "&");
            stringBuffer.append(item.key + "=" + item.getValueStrOrNull());
        }
        Logger.logInfo("request-url", stringBuffer.toString());

        x.http().request(method, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {

                    Logger.logInfo("url", params.getUri());
                    Logger.logInfo("response", result);

                    // A null body or the plain text "ok" ends the request without any callback, so
                    // callers hear nothing in those cases.
                    if (result == null) return;

                    if (result.equals("ok")) return;

                    // A plain "SUCCESS" body is not JSON, so it is passed whole to both success
                    // methods.
                    if (result.equals("SUCCESS")) {
                        callback.onSuccess(result);
                        callback.onSuccess2(result);
                        return;
                    }

                    JSONObject respond = new JSONObject(result);
                    int code = (int) respond.get("code");
                    if (code == SUCCESS_CODE) {
                        // On code 200 only the data field is handed on, as its JSON text. A
                        // missing data field throws JSONException and is reported as a data error
                        // instead.
                        String data = respond.get("data").toString();
                        callback.onSuccess(data);
                        callback.onSuccess2(data);

                    } else if (code == DATA_ERROR_CODE) {
                        // Code -500 reaches the failure methods without a toast, unlike the codes
                        // handled in the final branch.
                        fail(callback, respond.getString("message"), code);
                    } else if (code == UPDATE_CODE) {
                        // Code 888 opens the update dialog on the current activity and calls no
                        // callback method.
                        new UpdateDialog(SdkManager.currentActivity, 2, respond.getString("message")).show();
                    } else {
                        // Any other code first gets the toast, and for -401 the account switch,
                        // from handleErrorCode; the failure methods are called after that.
                        handleErrorCode(context, code, respond.getString("message"));
                        fail(callback, respond.getString("message"), code);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON, or a missing code or message field, is reported as code
                    // -502.
                    fail(callback, "数据错误", DATA_FORMAT_ERROR_CODE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dismissLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and other transport errors are logged and passed on as code -200, the
                // value callers test for a failed connection.
                CrashHandler.logError(ex);
                fail(callback, ex.toString(), LOCAL_ERROR_CODE);
                dismissLoading();

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });

    }


    /**
     * Calls all three failure methods in this order, so a caller that overrides any one of them is
     * informed.
     */
    private static void fail(HttpCallback callback, String message, int code) {
        callback.onFailure(message, code);
        callback.onError(message, code);
        callback.onError2(message, code);
    }

    public static void showLoading(boolean show, Context context) {
        try {
            // Needs a current activity; a dialog that is not showing is built again from the passed
            // context, so it never stays on a window that is gone.
            if (show && SdkManager.currentActivity != null) {
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    loadingDialog = new LoadingDialog(context);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills in a default text only when the server sent an empty message; codes without a default
     * keep the empty text. Code -401 also switches the account before the toast, which is shown in
     * every case.
     */
    private static void handleErrorCode(Context context, int code, String message) {
        if (CommonUtils.isEmpty(message)) {
            if (code == NETWORK_ERROR_CODE) {
                message = "网络请求异常";
            } else if (code == DATA_ERROR_CODE) {
                message = "数据异常";
            } else if (code == DATA_EXISTS_CODE) {
                message = "数据已存在";
            } else if (code == DATA_FORMAT_ERROR_CODE) {
                message = "数据错误";
            } else if (code == NOT_FOUND_CODE) {
                message = "未找到数据，请稍后再试！";
            } else if (code == NOT_LOGIN_CODE) {
                message = "请先登录";
            }
        }
        if (code == NOT_LOGIN_CODE) {
            ZzManager.accountSwitch();
            Logger.logInfo("accountSwitch", "http-error");
        }
        SdkManager.sendToast(message);
    }


    /**
     * Has no effect when no dialog exists or it is already hidden, so the several exits of one
     * request can each call it.
     */
    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Answer of a request. Callers implement the names they use; HttpClient calls every success
     * name on success and every failure name on failure.
     */
    public interface HttpCallback {
        default void onSuccess(String result) {
        }

        default void onSuccess2(String result) {
        }

        default void onFailure(String message, int code) {
        }

        default void onError(String message, int code) {
        }

        default void onError2(String message, int code) {
        }
    }


}
