/*
 * Drives QQ, WeChat and carrier one-key login, and WeChat's reply to a share, through a
 * Robolectric device. Each test launches the game with Device and triggers the game's call through
 * AndroidBrige. It then plays the outside app: QQ by answering the recorded activity-for-result,
 * WeChat by sending a response to the app's WXEntryActivity, and JVerification by tapping its
 * authorisation dialog. Each test then waits until StandInServer has seen the expected request and
 * the game has heard the expected script. State shared between tests lives in static fields such
 * as LoginDialog.instance, which Device.forget resets after each test.
 */
package com.ixvilia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.ixvilia.dialog.AuthDialog;
import com.ixvilia.dialog.ListDialog;
import com.ixvilia.widget.ApiConfig;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;
import com.zz2217.ttfjdz.wxapi.WXEntryActivity;

import org.cocos2dx.javascript.AndroidBrige;
import org.cocos2dx.javascript.Device;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J11-J13: QQ, WeChat and carrier one-key login, from the game's login call to what the game is told;
 * J51: WeChat's answer to the game's share.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @BeforeClass
    public static void startServer() {
        // Starts the server before the first test; every Device also takes its server from
        // StandInServer.start.
        StandInServer.start();
    }

    @After
    public void forget() {
        // The SDK keeps login and settings state in static fields, and all tests run in one JVM,
        // so this reset keeps one test's login from satisfying the next test's waits.
        Device.forget();
    }

    /** The game asks for a login; the player agrees to the terms in LoginDialog. */
    private static Dialog loginDialog(Device device) throws Exception {
        AndroidBrige.login();
        // The dialog appears only after the main looper runs; waitUntil steps the looper in 50 ms
        // slices, so the 30 s limit is wall-clock time.
        device.waitUntil("the login dialog", 30000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        ((CheckBox) Device.view(LoginDialog.instance, "zz_chAgree")).setChecked(true);
        // Callers tap this dialog's views by id name, so it must still be the instance that is
        // showing.
        return LoginDialog.instance;
    }

    /** Waits for the game to hear of the account's login; a new account then gets the real-name form. */
    private static void assertLoggedInAsNew(Device device, StandInServer.Account account) throws Exception {
        // The token differs on every login, so only the text up to "&token=" is matched; heard
        // looks only at scripts told since this device started, so an earlier test's login cannot
        // match.
        device.waitUntil("the game to hear of the login", 10000,
                () -> device.heard("cc.fy.userMgr.loginSuccess(true,\"user_id=" + account.userId + "&token="));
        // A successful login must close the dialog before anything else is shown.
        assertFalse(LoginDialog.instance.isShowing());
        device.waitUntil("the real-name form", 5000, () -> Device.shownDialog() instanceof AuthDialog);
    }

    /** WeChat's part: it sends its answer to the app's WXEntryActivity. */
    private static void weChatAnswers(BaseResp answer) {
        // The response is serialised into the bundle as WeChat would send it; the token key and
        // the content URI carrying WeChatLogin.appId complete the message.
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target is this app's own package; the started intent is only recorded, and Device
        // starts WXEntryActivity during the next waitUntil.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=" + WeChatLogin.appId;
        args.bundle = bundle;
        // send returns false when it cannot build the message, so a silent non-delivery fails here
        // instead of as a timeout later.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
    }

    /** Whether JVerification's authorisation page shows. */
    private static boolean authPageShows() {
        Dialog page = Device.shownDialog();
        // The page is recognised by its visible "一键登录" button text anywhere in its window, not by
        // class; shownDialog gives null once the latest dialog has closed.
        return page != null && Device.texts(page.getWindow().getDecorView()).contains("一键登录");
    }

    @Test
    public void qqLogin() throws Exception {
        Device device = new Device();
        Activity game = device.launch();
        Dialog dialog = loginDialog(device);

        Device.tap(dialog, "zz_iv_qq_login");
        // Tapping QQ login makes the SDK start Tencent's login activity for a result; Robolectric
        // records the request instead of running it, so the test answers it itself.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Tencent.ACTION_LOGIN, request.intent.getAction());
        // A cancelled result with no data must end in the cancel toast and send nothing to the
        // server.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        device.waitUntil("the cancel toast", 5000, () -> "登录取消".equals(ShadowToast.getTextOfLatestToast()));

        // The dialog stays open after the cancel, so the same dialog can be tapped again; each tap
        // records a new request.
        Device.tap(dialog, "zz_iv_qq_login");
        request = shadowOf(game).getNextStartedActivityForResult();
        // A granted login carries the open id, access token and expiry as extras.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_OPENID, "A1B2C3")
                .putExtra(Tencent.EXTRA_ACCESS_TOKEN, "qq-token-1").putExtra(Tencent.EXTRA_EXPIRES_IN, "7776000"));
        // The server call is awaited first so that the union-id lookup below finds the account
        // created for this token.
        device.waitUntil("the QQ login", 10000, () -> device.server.last("/auth/third/qq") != null);
        assertLoggedInAsNew(device, device.server.qqUnions.get(StandInServer.qqUnionId("qq-token-1")));
        // The open id from QQ reaches the server's query unchanged.
        assertEquals("A1B2C3", device.server.last("/auth/third/qq").query("open_id"));
    }

    @Test
    public void weChatLogin() throws Exception {
        Device device = new Device();
        device.launch();
        // The tap sends an auth request to WeChat; nothing answers until the test does.
        Device.tap(loginDialog(device), "zz_iv_weixin_login");

        // WeChat's part: the player grants the login.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "wx-code-1";
        answer.state = "wechat_sdk_demo";
        weChatAnswers(answer);

        // The app exchanges the code on the server before the third-party login call arrives.
        device.waitUntil("the WeChat login", 10000, () -> device.server.last("/auth/third/wx") != null);
        // findFirst().get() throws if WXEntryActivity was never started; once started, it must
        // finish after passing the answer on.
        assertTrue(device.started.stream().filter(a -> a instanceof WXEntryActivity).findFirst().get().isFinishing());
        // The server derives an open id from the code and a union id from the open id; that union
        // id keys the new account.
        String openId = StandInServer.wxOpenId("wx-code-1");
        assertLoggedInAsNew(device, device.server.wxUnions.get(StandInServer.wxUnionId(openId)));
    }

    @Test
    public void weChatShareAnswersTheGame() throws Exception {
        Device device = new Device();
        device.launch();
        // No WeChat app here: the game's share requests are built but do not leave the app.
        assertFalse(AndroidBrige.isWeixinInstalled());
        // A web share with a title and description; the boolean is passed as it stands.
        AndroidBrige.shareWeb("https://h5.sdk.example/share", "来一起玩", "天天", true);

        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful answer becomes shareSuccess(true); the same Resp object is then reused with
        // the cancel code, which becomes shareSuccess(false).
        weChatAnswers(answer);
        device.waitUntil("the shared answer", 5000, () -> device.heard("cc.fy.userMgr.shareSuccess(true)"));
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(answer);
        device.waitUntil("the cancelled answer", 5000, () -> device.heard("cc.fy.userMgr.shareSuccess(false)"));

        // Each answer starts its own WXEntryActivity, and both must have finished, so the count is
        // 2.
        assertEquals(2, device.started.stream().filter(a -> a instanceof WXEntryActivity && a.isFinishing()).count());
        // A share answer must not be taken as a login: there is neither a token exchange nor a
        // third-party login call.
        assertNull(device.server.last("/sns/oauth2/access_token"));
        assertNull(device.server.last("/auth/third/wx"));
    }

    @Test
    public void oneKeyLoginRegistersANewNumber() throws Exception {
        Device device = new Device();
        device.launch();
        // One-key login needs mobile data and a SIM number; on Wi-Fi the authorisation page would
        // not be offered.
        device.useMobileData("13912345678");
        AndroidBrige.login();
        // On mobile data the game's login call opens the authorisation page first, not
        // LoginDialog.
        device.waitUntil("the authorisation page", 30000, ThirdLoginTest::authPageShows);
        // Backing out of the page (JVerification's 6002) opens LoginDialog; its phone tab goes back to the page.
        Device.shownDialog().onBackPressed();
        // loginDialog calls AndroidBrige.login again and ticks the terms box, which the page flow
        // needs before the tabs respond.
        Dialog dialog = loginDialog(device);
        Device.tap(dialog, "zz_tv_phone_login");
        Device.tap(dialog, "zz_tv_trail");
        device.waitUntil("the authorisation page", 5000, ThirdLoginTest::authPageShows);
        // Tapping the page's button sends the number to the server, which registers it.
        Device.tapText(Device.shownDialog(), "一键登录");

        // The server keys the new account by the phone number.
        device.waitUntil("the account", 10000, () -> device.server.accounts.containsKey("13912345678"));
        StandInServer.Account account = device.server.accounts.get("13912345678");
        assertLoggedInAsNew(device, account);
        // AccountStore keeps the current account as the login name, then ApiConfig.fieldSeparator,
        // then the password.
        assertEquals(account.loginName + ApiConfig.fieldSeparator + account.password, AccountStore.getCurrentAccount());
    }

    @Test
    public void oneKeyLoginWithSeveralAccountsOffersAChoice() throws Exception {
        Device device = new Device();
        StandInServer.Account second = device.server.addAccount("player02", "pass5678", "玩家02");
        // The second account is given PLAYER's phone, so the number matches two accounts.
        second.phone = device.server.accounts.get(StandInServer.PLAYER).phone;
        device.launch();
        device.useMobileData(second.phone);
        AndroidBrige.login();
        device.waitUntil("the authorisation page", 30000, ThirdLoginTest::authPageShows);
        Device.tapText(Device.shownDialog(), "一键登录");

        device.waitUntil("the chooser", 10000, () -> Device.shownDialog() instanceof ListDialog);
        // Device.texts walks the chooser depth-first, so the title comes first, then both login
        // names in the server's order.
        assertEquals(java.util.Arrays.asList("选择账号", StandInServer.PLAYER, "player02"), Device.texts(Device.shownDialog().getWindow().getDecorView()));
        // The choice decides which user id the game hears.
        Device.tapText(Device.shownDialog(), "player02");
        device.waitUntil("the game to hear of the login", 10000,
                () -> device.heard("cc.fy.userMgr.loginSuccess(true,\"user_id=" + second.userId + "&token="));
    }

    @Test
    public void qqLoginTellsTheGameWhenQqCannotBeReached() throws Exception {
        Device device = new Device();
        Activity game = device.launch();
        Dialog dialog = loginDialog(device);
        // Set before the tap, so the lookup after QQ's answer fails: the game hears
        // loginSuccess(false, …) and the network toast shows.
        device.server.qqGraphDown = true;
        Device.tap(dialog, "zz_iv_qq_login");
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_OPENID, "A1B2C3")
                .putExtra(Tencent.EXTRA_ACCESS_TOKEN, "qq-token-2").putExtra(Tencent.EXTRA_EXPIRES_IN, "7776000"));
        device.waitUntil("the game to hear of the failure", 10000, () -> device.heard("cc.fy.userMgr.loginSuccess(false,\"登录失败\")"));
        assertEquals("请求失败，请检查网络连接是否正常！", ShadowToast.getTextOfLatestToast());
        // After a failure the dialog stays open so the player can try again.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void weChatLoginTellsTheGameWhenWeChatRefusesTheCode() throws Exception {
        Device device = new Device();
        device.launch();
        Device.tap(loginDialog(device), "zz_iv_weixin_login");
        device.server.wxCodesUsed.add("wx-code-2"); // the code has expired: WeChat's token endpoint refuses it
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.code = "wx-code-2";
        answer.state = "wechat_sdk_demo";
        weChatAnswers(answer);
        device.waitUntil("the game to hear of the failure", 10000, () -> device.heard("cc.fy.userMgr.loginSuccess(false,\"登录失败\")"));
        // A refused code never becomes a token, so no third-party login call is made.
        assertNull(device.server.last("/auth/third/wx"));
        // The login dialog stays showing after the failure.
        assertTrue(LoginDialog.instance.isShowing());
    }
}
