package com.ixvilia.dialog;

/**
 * Answer of a dialog that confirms or cancels, with the text it holds.
 */
public interface InputCallback {
    void onConfirm(String content);

    /**
     * Cancelling also passes the entered text, not an empty value.
     */
    void onCancel(String content);
}
