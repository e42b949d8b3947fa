/*
 * Stand-in for the Tencent QQ SDK's UiError (sign-in service, not served by any registry): the
 * error handed to IUiListener.onError.
 */
package com.tencent.tauth;

/**
 * Lacks the SDK's errorDetail field.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "UiError{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
