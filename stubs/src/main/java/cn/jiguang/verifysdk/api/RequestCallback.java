/*
 * Stand-in for the JiGuang JVerification SDK's RequestCallback (carrier one-key login, not served
 * by any registry): the answer to JVerificationInterface.init.
 */
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T message);
}
