/*
 * Stand-in for the JiGuang JVerification SDK's PreLoginListener (carrier one-key login, not served
 * by any registry): the answer to JVerificationInterface.preLogin.
 */
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
