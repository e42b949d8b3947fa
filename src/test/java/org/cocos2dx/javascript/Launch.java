package org.cocos2dx.javascript;

import android.app.Dialog;

import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.QqLogin;
import com.ixvilia.login.WeChatLogin;
import com.ixvilia.widget.ApiConfig;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start command (README): the device under Robolectric runs the game with the stand-in
 * server, the game asks the SDK to log in, and this prints what the player sees.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        final Device device = new Device();
        device.narrate = true;
        device.launch();
        device.waitUntil("the SDK to read its settings", 10000, () -> !QqLogin.appId.isEmpty());
        System.out.println("[app] SDK ready: QQ app id " + QqLogin.appId + ", WeChat app id " + WeChatLogin.appId
                + ", trial account button " + (ApiConfig.sdkInitialized ? "on" : "off"));

        AndroidBrige.login();
        device.waitUntil("the login dialog", 30000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        Dialog dialog = LoginDialog.instance;
        System.out.println("[app] on screen now: " + dialog.getClass().getSimpleName() + " " + Device.texts(dialog.getWindow().getDecorView()));
        System.out.println("[app] the game was told: " + Cocos2dxJavascriptJavaBridge.scripts());
    }
}
