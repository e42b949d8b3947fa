/*
 * Stand-in for the Tencent QQ SDK's Tencent class (sign-in service, not served by any registry).
 *
 * login() asks for the QQ result through the activity result, as the real one does: it calls
 * activity.startActivityForResult(Intent(ACTION_LOGIN) with EXTRA_APP_ID and EXTRA_SCOPE,
 * REQUEST_LOGIN). Whoever answers that request (the QQ app; in a test, for example Robolectric's
 * ShadowActivity.receiveResult) replies with one of:
 *   - RESULT_OK and the String extras EXTRA_OPENID, EXTRA_ACCESS_TOKEN, EXTRA_EXPIRES_IN (all
 *     three are needed);
 *   - RESULT_CANCELED (the user backed out);
 *   - the int extra EXTRA_ERROR_CODE (and the String extra EXTRA_ERROR_MESSAGE) for a failure.
 * The game hands that reply to onActivityResultData, which turns it into a listener call.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_API = 10102;

    public static final String EXTRA_APP_ID = "appid";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_OPENID = "openid";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Starts the QQ sign-in; the answer comes back through the activity result. Returns 0 when the
     * request was sent, -1 when nothing can answer it (the listener then gets onError).
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, "QQ is not installed"));
            }
            return -1;
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * expiresIn is ignored in this stub, while the real QQ SDK keeps it to tell whether the
     * session is still valid.
     */
    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Turns the reply to a QQ request into a listener call. Returns true when the request code
     * belongs to QQ (REQUEST_LOGIN or REQUEST_API), false otherwise.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (data != null && data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1), data.getStringExtra(EXTRA_ERROR_MESSAGE)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onError(new UiError(resultCode, "unexpected result code " + resultCode));
        } else if (data == null || data.getStringExtra(EXTRA_OPENID) == null
                || data.getStringExtra(EXTRA_ACCESS_TOKEN) == null || data.getStringExtra(EXTRA_EXPIRES_IN) == null) {
            listener.onError(new UiError(-1, "the reply lacks openid, access_token or expires_in"));
        } else {
            try {
                JSONObject result = new JSONObject();
                result.put("ret", 0);
                result.put("openid", data.getStringExtra(EXTRA_OPENID));
                result.put("access_token", data.getStringExtra(EXTRA_ACCESS_TOKEN));
                result.put("expires_in", data.getStringExtra(EXTRA_EXPIRES_IN));
                listener.onComplete(result);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage()));
            }
        }
        return true;
    }
}
