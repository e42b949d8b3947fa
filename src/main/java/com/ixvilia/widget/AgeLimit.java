/*
 * Holds a user's age, real-name profile flag, uid and duration, and decides whether a recharge
 * must be blocked. checkRechargeAllowed returns true to block: without a profile it toasts and
 * opens the login dialog with the callback from setCallback, so setCallback should come first;
 * under minAdultAge it only toasts. An adult with a profile gets false with no toast.
 */
package com.ixvilia.widget;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.login.AccountStore;

public class AgeLimit {
    private int duration;
    private String uid;
    private int age;
    private boolean hasProfile;
    /**
     * Used only in the no-profile branch of checkRechargeAllowed, and stays null until setCallback
     * is called.
     */
    private BaseCallBack callback;
    // 未成年人的最小年龄,当前18岁以下都是未成年
    public static int minAdultAge = 18;

    public AgeLimit(int age, int duration, String uid, boolean hasProfile) {
        super();
        this.duration = duration;
        this.uid = uid;
        this.age = age;
        this.hasProfile = hasProfile;
    }

    public int getAge() {
        return age;
    }

    public void setCallback(BaseCallBack callback) {
        this.callback = callback;
    }

    /**
     * 根据用户是否实名认证、年龄，检测当前用户是否允许充值
     *
     * @return 返回true ，则不允许充值，否则允许充值
     */
    public boolean checkRechargeAllowed(int millons) {
        String msg;
        if (hasProfile) {
            // For example, age 17 is below 18 and blocks, while age 18 passes.
            if (age < minAdultAge) {
                // 未成年,不允许充值
                msg = "未成年人禁止充值！";
            } else {
                return false;
            }
        } else {
            // 未实名认证,不允许充值
            msg = "请先实名认证！否则无法支付！";
            AccountStore.showLoginDialog(callback);
        }
        // Reached only by the two blocking branches, which is why it always returns true.
        SdkManager.sendToast(msg);
        return true;
    }

    @Override
    public String toString() {
        return "AgeLimit{" +
                "duration=" + duration +
                ", age=" + age +
                ", uid='" + uid + '\'' +
                ", has_profile=" + hasProfile +
                '}';
    }

}
