/*
 * Stand-in for the Tencent QQ SDK's IUiListener (sign-in service, not served by any registry):
 * the callback that receives a QQ sign-in result.
 */
package com.tencent.tauth;

public interface IUiListener {
    /** The result as a JSONObject: {ret, openid, access_token, expires_in}. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
