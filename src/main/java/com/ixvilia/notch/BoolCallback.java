package com.ixvilia.notch;

/**
 * Returns bool value of method calls that take these callbacks as
 * their function argument.
 */
public interface BoolCallback {
    /**
     * The callback function to invoke with the method result.
     * 以方法结果调用的回调函数。
     */
    void onResult(boolean has);
}
