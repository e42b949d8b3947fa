/*
 * Stand-in for the JiGuang JVerification SDK's VerifyListener (carrier one-key login, not served
 * by any registry): the answer to JVerificationInterface.loginAuth (code, login token or message,
 * operator).
 */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
