package com.ixvilia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.ixvilia.widget.ApiConfig;

import org.cocos2dx.javascript.AndroidBrige;
import org.cocos2dx.javascript.Device;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login jobs, from the game's login call to what the game is told. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void forget() {
        Device.forget();
    }

    @Test
    public void accountLogin() throws Exception {
        Device device = new Device();
        device.launch();
        AndroidBrige.login();
        device.waitUntil("the login dialog", 30000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        Dialog dialog = LoginDialog.instance;
        Device.type(dialog, "zz_et_account", StandInServer.PLAYER);
        Device.type(dialog, "zz_et_pwd", "wrong");
        ((CheckBox) Device.view(dialog, "zz_chAgree")).setChecked(true);
        Device.tap(dialog, "zz_btn_login");
        device.waitUntil("the game to hear of the failure", 10000, () -> device.heard("cc.fy.userMgr.loginSuccess(false"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog stays", dialog.isShowing());

        Device.type(dialog, "zz_et_pwd", StandInServer.PLAYER_PASSWORD);
        Device.tap(dialog, "zz_btn_login");
        StandInServer.Account player = device.server.accounts.get(StandInServer.PLAYER);
        device.waitUntil("the game to hear of the login", 10000, () -> device.heard("cc.fy.userMgr.loginSuccess(true,\"user_id=" + player.userId + "&token="));
        assertEquals(player.userId, ApiConfig.currentUser.getUserId());
        device.waitUntil("the age", 5000, () -> ApiConfig.loginType == player.age());
        assertTrue(device.server.tokens.containsKey(device.server.last("/auth/session").query("token")));
    }
}
