/*
 * Offers ignore, which accepts a callback and does nothing with it.
 */
package com.ixvilia.widget;

import com.ixvilia.BaseCallBack;

public class CallbackHelper {
    public static void ignore(BaseCallBack callBack) {
    }
}
