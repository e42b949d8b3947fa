/*
 * Robolectric tests that drive a launched game and a logged-in player through what the SDK does
 * after login: the activity popup and the notice page, timed welfare, red dots, reports to the
 * server and the analytics classes, a sealed account, an ended session, and calls queued before
 * loading ends. Each test builds its own Device, sets the shared test server's fields to shape its
 * answers, then waits on dialogs, views or recorded requests. The helpers at the end turn the
 * recorded report requests into lists of their type parameters.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ixvilia.TimedActivity.PrizeDialog;
import com.ixvilia.TimedActivity.TimedWelfareManager;
import com.ixvilia.TimedActivity.WelfareDialog;
import com.ixvilia.bean.Tips;
import com.ixvilia.dialog.ImageDialog;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.online.UpdateManager;
import com.ixvilia.updateApk.UpdateDialog;
import com.ixvilia.widget.ApiConfig;
import com.kwai.monitor.log.TurboAgent;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.commonsdk.UMConfigure;
import com.zz2217.ZzHelpActivity;

import org.cocos2dx.javascript.AndroidBrige;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Device;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/** J45-J50: what happens around the session: popups, timed welfare, red dots, reports, server codes, loading. */
@RunWith(RobolectricTestRunner.class)
public class AroundTheSessionTest {

    /**
     * The server starts once for the whole class and is shared by every test in it.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * JUnit runs this after every test, even a failed one, so Device.forget runs between any two
     * tests.
     */
    @After
    public void forget() {
        Device.forget();
    }

    @Test
    public void activityPopupShowsItsImageAndOpensItsLink() throws Exception {
        Device device = new Device();
        String link = "https://h5.platform.example/activity/spring";
        // The popup answer carries an image, a link and a title; the tap below must open exactly
        // this link and title.
        device.server.popup = StandInServer.obj("img_url", "https://files.sdkhost.example/files/other/popup.png",
                "link_url", link, "title", "春节活动");
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        device.waitUntil("the activity popup", 10000, () -> Device.shownDialog() instanceof ImageDialog);
        Dialog popup = Device.shownDialog();
        ImageView image = Device.view(popup, "zz_img_activity");
        // The image loads after the dialog shows, so the test waits for a drawable before tapping
        // it.
        device.waitUntil("its image", 10000, () -> image.getDrawable() != null);

        Device.tap(popup, "zz_img_activity");
        // Robolectric queues the intents that were started; this takes the one the tap started.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZzHelpActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("url"));
        assertEquals("春节活动", page.getStringExtra("title"));
        // The tap also dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void withoutAnImageTheNoticePopsUpWhenThePopStatusSaysSo() throws Exception {
        Device device = new Device();
        // No popup is set here, so the notice page is what appears after login.
        device.server.noticePops = true;
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        device.waitUntil("the notice page", 10000, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The exact class check skips Dialog subclasses such as ImageDialog; the web view's
            // last loaded URL must be the notice page.
            return dialog != null && dialog.isShowing() && dialog.getClass() == Dialog.class
                    && device.server.noticePageUrl.equals(shadowOf((WebView) Device.view(dialog, "zz_web_notice")).getLastLoadedUrl());
        });
        // The cookie-sync request's token must be one the server issued and still holds.
        String token = device.server.last("/auth/cookie-sync").query("token");
        assertTrue(device.server.tokens.containsKey(token));
        WebView page = Device.view(ShadowDialog.getLatestDialog(), "zz_web_notice");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // The notice page's cookie jar carries that same token as sdk_token.
        assertTrue(CookieManager.getInstance().getCookie(device.server.noticePageUrl).contains("sdk_token=" + token));
    }

    @Test
    public void timedWelfareShowsItsBannerAndCountdownAndThePrizeOfTheChosenBag() throws Exception {
        Device device = new Device();
        device.launch();
        // The welfare starts 10 seconds from now. It is set only after launch, so it is the login
        // that fetches it.
        device.server.welfare = StandInServer.welfareActivity("w1", timeOfDay(10), "23:59:59", 30);
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        Activity game = device.game.get();
        // Before the start, the game window shows the banner text and the float button labelled
        // 福利.
        device.waitUntil("the banner and the float button", 15000, () -> Device.texts(game.getWindow().getDecorView())
                .containsAll(Arrays.asList("限时福利即将开始，福袋好礼等你拿！", "福利")));
        device.waitUntil("the start reported", 5000, () -> buryingPoints(device).contains("__welfareStart__"));

        device.waitUntil("the countdown", 10000, () -> Device.shownDialog() instanceof WelfareDialog);
        Dialog countdown = Device.shownDialog();
        assertTrue(Device.texts(countdown.getWindow().getDecorView()).contains("限时福利"));
        // While the countdown dialog is up, the float button's label is gone from the game window.
        assertFalse(Device.texts(game.getWindow().getDecorView()).contains("福利"));
        Device.tap(countdown, "zz_btn_welfare_option2");
        device.waitUntil("the prize", 5000, () -> Device.shownDialog() instanceof PrizeDialog);
        Dialog prize = Device.shownDialog();
        assertTrue(Device.texts(prize.getWindow().getDecorView()).contains("金币x5000"));
        // Option buttons are counted from zero on the wire: tapping option2 sends option=1.
        assertEquals("1", device.server.last("/welfare/receive").param("option"));

        Device.tap(prize, "zz_btn_prize_ok");
        // Closing the prize dialog reports the welfare as ended with state=1.
        device.waitUntil("the end reported", 5000, () -> "1".equals(device.server.last("/welfare/status").param("state")));
    }

    @Test
    public void closingTheWelfareReportsItAndEndsIt() throws Exception {
        Device device = new Device();
        // A start 60 seconds in the past means the welfare is already running when the player logs
        // in.
        device.server.welfare = StandInServer.welfareActivity("w2", timeOfDay(-60), "23:59:59", 30);
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        device.waitUntil("the countdown", 15000, () -> Device.shownDialog() instanceof WelfareDialog);
        Device.tap(Device.shownDialog(), "zz_btn_welfare_close");
        device.waitUntil("the close reported", 5000, () -> buryingPoints(device).contains("__welfareClose__")
                && "1".equals(device.server.last("/welfare/status").param("state")));
        // Closing records the welfare's id as closed, and no prize was claimed.
        assertEquals("w2", TimedWelfareManager.closedActivityId);
        assertTrue(device.server.welfareClaims.isEmpty());
        assertFalse(Device.shownDialog() instanceof WelfareDialog);
    }

    /** A welfare due within the 5 s lead starts at once; a new login's release() before the countdown ends it. */
    @Test
    public void aWelfareDueWithinItsLeadStartsAndAReleaseBeforeItsCountdownEndsIt() throws Exception {
        Device device = new Device();
        device.launch();
        device.server.welfare = StandInServer.welfareActivity("w4", timeOfDay(4), "23:59:59", 30);
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        device.waitUntil("the start reported", 5000, () -> buryingPoints(device).contains("__welfareStart__"));
        // The start is already reported, but the countdown is not shown yet. release() drops it,
        // and running 6 s goes past the 4 s start, so no countdown dialog appears.
        TimedWelfareManager.instance.release();
        device.run(6000);
        assertFalse(Device.shownDialog() instanceof WelfareDialog);
    }

    @Test
    public void redDotsFollowTheServersCounts() throws Exception {
        Device device = new Device();
        // A VIP reward count of 2 and one community reply should light those two dots.
        device.server.vipRewardCount = 2;
        device.server.momentReplies = 1;
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        device.waitUntil("the VIP and community dots", 5000, () -> Tips.getInstance().isVipTip() && Tips.getInstance().isCommunityTip());
        device.waitUntil("the gift count", 5000, () -> device.server.last("/game/1001/card-gift/count") != null);
        // Gives the answer to the gift-count request time to be handled before its dot is checked.
        device.run(300);
        assertFalse(Tips.getInstance().isGiftTip());
    }

    @Test
    public void loginReportsReachTheServerAndTheAnalyticsSdks() throws Exception {
        // These event lists are static, so they are cleared first so that events from earlier
        // tests don't count.
        TurboAgent.events.clear();
        AppLog.events.clear();
        Tracking.events.clear();
        Device device = new Device();
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        String userId = device.server.accounts.get(StandInServer.PLAYER).userId;
        // event_type 21 is the event the wait below treats as the login event.
        device.waitUntil("the login event", 5000, () -> eventTypes(device).contains("21") && buryingPoints(device).contains("__login__"));

        StandInServer.Request login = null;
        // Keeps the last /report/event request with type 21. The wait above guarantees there is at
        // least one, so login is not null.
        for (StandInServer.Request r : device.server.requests("/report/event")) {
            login = "21".equals(r.query("event_type")) ? r : login;
        }
        assertEquals(userId, login.query("user_id"));
        assertEquals("6.0", login.query("_app_version"));
        assertEquals("wifi", login.query("_network"));
        assertTrue(buryingPoints(device).containsAll(Arrays.asList("__init__", "__open__")));
        assertEquals("1001", device.server.last("/report/burying-point").query("game_id"));

        assertEquals("umengkey", UMConfigure.sAppkey);
        assertEquals("aaa_bbb", UMConfigure.sChannel);
        // The analytics setup must carry the app id, app name, channel and debug flag, and it must
        // log an app activation and the game activity's resume.
        assertTrue(TurboAgent.events.containsAll(Arrays.asList("init appId=ksappid appName=ttfjdz channel=aaa_bbb debug=true",
                "appActive", "pageResume " + AppActivity.class.getName())));
        assertTrue(AppLog.events.get(0).startsWith("init appId=ttappid channel=aaa_bbb"));
        device.waitUntil("the tracking calls", 5000, () -> Tracking.events.containsAll(Arrays.asList(
                "init appKey=trackingkey channelId=aaa_bbb", "login accountId=" + userId)));
    }

    @Test
    public void code888ShowsTheAccountSealedDialogWithTheServersMessage() throws Exception {
        Device device = new Device();
        String message = "该账号因违规已被封停，解封时间：2099-01-01";
        // Maps the player's user id to the sealing message the server answers with.
        device.server.sealedAccounts.put(device.server.accounts.get(StandInServer.PLAYER).userId, message);
        device.launch();
        AndroidBrige.login();
        device.waitUntil("the login dialog", 30000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        Dialog dialog = LoginDialog.instance;
        Device.type(dialog, "zz_et_account", StandInServer.PLAYER);
        Device.type(dialog, "zz_et_pwd", StandInServer.PLAYER_PASSWORD);
        ((CheckBox) Device.view(dialog, "zz_chAgree")).setChecked(true);
        Device.tap(dialog, "zz_btn_login");

        // The sealed-account notice reuses UpdateDialog, with the server's message as its content.
        device.waitUntil("the sealed dialog", 10000, () -> Device.shownDialog() instanceof UpdateDialog);
        Dialog sealed = Device.shownDialog();
        assertEquals(message, ((TextView) Device.view(sealed, "zz_tv_update_content")).getText().toString());
        assertTrue(Device.texts(sealed.getWindow().getDecorView()).containsAll(Arrays.asList("账号已封停", "退出游戏", "联系客服")));
        // The game's JS must never hear a successful login for a sealed account.
        assertFalse(device.heard("cc.fy.userMgr.loginSuccess(true"));
    }

    @Test
    public void anEndedSessionOpensTheLoginDialogForASwitch() throws Exception {
        Device device = new Device();
        device.server.welfare = StandInServer.welfareActivity("w3", timeOfDay(-60), "23:59:59", 30);
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        device.waitUntil("the countdown", 15000, () -> Device.shownDialog() instanceof WelfareDialog);
        // Dropping every issued token ends the player's session on the server side.
        device.server.tokens.clear();
        Device.tap(Device.shownDialog(), "zz_btn_welfare_option1");
        device.waitUntil("the login dialog", 5000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        // An action that needs the ended session brings back the login dialog, with a toast asking
        // the player to log in first.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callsMadeBeforeLoadingEndedAreReplayed() throws Exception {
        Device device = new Device();
        // The version check runs as soon as the Device exists, before launch, and carries the SDK
        // update version and pid.
        device.waitUntil("the version check", 5000, () -> device.server.last("/box/sy/version") != null);
        assertEquals("2", device.server.last("/box/sy/version").query("update_sdk_version"));
        assertEquals("wcyx", device.server.last("/box/sy/version").query("pid"));
        // Marks loading as unfinished, so the login and float-ball calls below must be held back.
        UpdateManager.getInstance().loaded = false;
        device.launch();
        AndroidBrige.login();
        ZzManager.showFloat();
        device.run(1500);
        // Nothing has run yet: there is no install report and startup is not done.
        assertTrue(device.server.requests("/report/install").isEmpty());
        assertFalse(ApiConfig.isStartupDone);

        // Loading ends as SdkManager.init ends it.
        UpdateManager.getInstance().loaded = true;
        // Setting loaded and calling refresh replays the held calls: the login dialog, the install
        // report and the float ball all appear afterwards.
        UpdateManager.getInstance().refresh();
        device.waitUntil("the login dialog", 30000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        assertTrue(ApiConfig.isStartupDone);
        assertFalse(device.server.requests("/report/install").isEmpty());
        ViewGroup content = device.game.get().findViewById(android.R.id.content);
        // The float ball is added as the last child of the game's content view.
        device.waitUntil("the float ball", 5000, () -> content.getChildAt(content.getChildCount() - 1) instanceof ImageView);
    }

    /**
     * Formats now plus the offset as local HH:mm:ss; only the time of day is kept, not the day.
     * The 1000L keeps the multiplication in long, so for example 10 gives now + 10000 ms without
     * int overflow.
     */
    private static String timeOfDay(int secondsFromNow) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + secondsFromNow * 1000L));
    }

    /**
     * Collects the type parameter of each burying-point report, in the order the server received
     * them.
     */
    private static List<String> buryingPoints(Device device) {
        List<String> types = new ArrayList<>();
        for (StandInServer.Request r : device.server.requests("/report/burying-point")) {
            types.add(r.query("type"));
        }
        return types;
    }

    /**
     * Collects the event_type parameter of each /report/event request, in the order received.
     */
    private static List<String> eventTypes(Device device) {
        List<String> types = new ArrayList<>();
        for (StandInServer.Request r : device.server.requests("/report/event")) {
            types.add(r.query("event_type"));
        }
        return types;
    }
}
