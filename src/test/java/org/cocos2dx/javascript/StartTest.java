package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixvilia.login.QqLogin;
import com.ixvilia.login.WeChatLogin;
import com.ixvilia.online.UpdateManager;
import com.ixvilia.widget.ApiConfig;
import com.zalmezo.utils.SystemUtil;
import com.tencent.tauth.Tencent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** J1-J3: the app's start, the game activity, and its lifecycle, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void forget() {
        Device.forget();
    }

    @Test
    public void appStartReadsTheSdkSettingsFromTheServer() throws Exception {
        final Device device = new Device();
        device.launch();
        device.waitUntil("the social config", 10000, () -> !QqLogin.appId.isEmpty());

        assertEquals(device.server.qqAppId, QqLogin.appId);
        assertEquals(device.server.wechatAppId, WeChatLogin.appId);
        assertEquals(device.server.wechatAppKey, WeChatLogin.appSecret);
        assertEquals(device.server.trialSwitch, ApiConfig.sdkInitialized);
        assertEquals("1001", device.server.last("/config/third-login-key").query("game_id"));
        assertEquals("134", device.server.last("/box/sy/version").query("vs"));
        assertTrue(UpdateManager.getInstance().loaded);
    }

    @Test
    public void gameActivityCompletesTheStartup() throws Exception {
        final Device device = new Device();
        device.launch();
        device.waitUntil("the activation report", 10000, () -> device.server.last("/report/event") != null);

        assertTrue(ApiConfig.isStartupDone);
        assertEquals("1", device.server.requests("/report/event").get(0).query("event_type"));
        device.waitUntil("the welcome ad", 5000, () -> device.server.welcomeAd.imgUrl.equals(ApiConfig.welcomeAdImageUrl));
        assertEquals(device.server.welcomeAd.position, ApiConfig.welcomeAdPosition);
        assertEquals(device.server.exitAd.clickEnterUrl, ApiConfig.exitAdLinkUrl);
    }

    @Test
    public void lifecycleReachesTheSdk() throws Exception {
        final Device device = new Device();
        device.launch();
        // The app has the server's answer: the next resume reports use, not the install again.
        device.waitUntil("the install report", 10000, () -> device.server.installReported
                && "1".equals(SystemUtil.getSharedString("init_stall", "")));

        device.game.pause();
        device.waitUntil("the close report", 5000, () -> device.server.last("/report/close") != null);
        device.game.resume();
        device.waitUntil("the use report", 5000, () -> device.server.last("/report/use") != null);
        assertTrue(StandInServer.validSign(device.server.last("/report/close")));
        assertTrue(StandInServer.validSign(device.server.last("/report/use")));

        // QQ answers the login request through the activity result.
        Intent qqAnswer = new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, 3001).putExtra(Tencent.EXTRA_ERROR_MESSAGE, "denied");
        shadowOf((Activity) device.game.get()).callOnActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, qqAnswer);
        device.waitUntil("the game to hear of it", 5000,
                () -> Cocos2dxJavascriptJavaBridge.scripts().contains("cc.fy.userMgr.loginSuccess(false,\"登录失败3001\")"));

        // A game id outside the allowed list ends the process when the activity is destroyed.
        assertEquals(0, Device.exitStatusOf(() -> device.game.pause().stop().destroy()));
    }

    /** The one-off timers of the start, the welcome gate and the auto-login end their threads once done. */
    @Test
    public void theSdksTimersEndOnceTheirWorkIsDone() throws Exception {
        final Device device = new Device();
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        device.waitUntil("the timers to end", 15000, () -> timerThreads() == 0);
        int told = device.scripts().size();
        AndroidBrige.login();
        device.waitUntil("the auto-login", 10000, () -> device.scripts().size() > told);
        device.waitUntil("the timers to end", 15000, () -> timerThreads() == 0);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void destroyReportsAListedGameInsteadOfExiting() throws Exception {
        final Device device = new Device();
        device.launch();
        ApiConfig.gameId = "1098";
        device.game.pause().stop().destroy();
        device.waitUntil("the status report", 5000, () -> device.server.last("/report/status") != null);
        assertEquals("0", device.server.last("/report/status").query("bt"));
        assertTrue(StandInServer.validStatusSign(device.server.last("/report/status")));
    }

    @Test
    public void installReportsADeviceIdThatKeepsTheMac() throws Exception {
        // A phone whose model name hashes below zero.
        org.robolectric.shadows.ShadowBuild.setModel("Redmi K40");
        final Device device = new Device();
        device.launch();
        device.waitUntil("the install report", 10000, () -> device.server.last("/report/install") != null);
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        for (String field : device.server.last("/report/install").form("data").split("\t")) {
            fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        }
        // The id's lower half holds the MAC's hash in its upper word, the model's in its lower one.
        long lower = java.util.UUID.fromString(fields.get("device_id")).getLeastSignificantBits();
        assertEquals(fields.get("mac").hashCode(), (int) (lower >>> 32));
        assertEquals("Redmi K40".hashCode(), (int) lower);
    }

    @Test
    public void deviceReportsGoOverTls() throws Exception {
        final Device device = new Device();
        device.launch();
        device.waitUntil("the install report", 10000, () -> device.server.installReported);
        assertTrue(device.server.last("/report/install").secure);
        device.game.pause();
        device.waitUntil("the close report", 5000, () -> device.server.last("/report/close") != null);
        assertTrue(device.server.last("/report/close").secure);
    }
}
