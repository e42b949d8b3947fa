package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.ixvilia.BaseCallBack;
import com.ixvilia.ZzManager;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: binds the SDK to the game and forwards the lifecycle to it. Login results
 * reach the game's JS through AndroidBrige as "user_id=...&token=..." (no quotes, as the JS call
 * puts the text inside quotes), failures with the SDK's message.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up first, because the SDK callbacks below report to the game through AndroidBrige.
        AndroidBrige.init(this);
        ZzManager.initActivity(this, new BaseCallBack() {
            @Override
            public void successLogin(User user) {
                AndroidBrige.loginSuccess(true, "user_id=" + user.getUserId() + "&token=" + user.getToken());
            }

            @Override
            public void successSwitch(User user) {
                // The game gets a switch exactly as it gets a fresh login.
                successLogin(user);
            }

            @Override
            public void successPay(Order order) {
                AndroidBrige.paySuccess(true);
            }

            @Override
            public void failed(int type, Object arg) {
                // A pay failure and a pay cancel both reach the game as a failed payment; every
                // other failure type counts as a failed login.
                if (type == PAY_FAIL || type == PAY_CANCEL) {
                    AndroidBrige.paySuccess(false);
                } else {
                    // String.valueOf turns a null arg into the text null instead of throwing.
                    AndroidBrige.loginSuccess(false, String.valueOf(arg));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZzManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZzManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is released before the activity tears itself down.
        ZzManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZzManager.onActivityResult(requestCode, resultCode, data);
    }
}
