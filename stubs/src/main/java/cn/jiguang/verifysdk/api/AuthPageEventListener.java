/*
 * Stand-in for the JiGuang JVerification SDK's AuthPageEventListener (carrier one-key login, not
 * served by any registry): events of the authorisation page.
 */
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String message);
}
