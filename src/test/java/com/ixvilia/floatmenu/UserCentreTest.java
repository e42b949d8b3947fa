/*
 * Robolectric tests that drive the float ball and the user centre as a player would, then check
 * both the screen and the records kept by StandInServer. Most tests start with openUserCentre,
 * which builds a Device, logs the player in and taps the ball; tests then move between pages with
 * openPage, which taps a row by its resource id name and waits for the next fragment. The "land"
 * qualifier decides the orientation, and through ApiConfig.isLandscape that orientation decides
 * which dialog fragment centre() returns and so where page() looks. The device and player fields
 * are set afresh in each test, and Device.forget clears shared state after every test.
 */
package com.ixvilia.floatmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.ZzManager;
import com.ixvilia.account.BindPhoneFragment;
import com.ixvilia.account.EditPasswordFragment;
import com.ixvilia.account.RealNameAuthFragment;
import com.ixvilia.account.SetPasswordFragment;
import com.ixvilia.account.SetUpFragment;
import com.ixvilia.account.UserInfoFragment;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.http.LoadingDialog;
import com.ixvilia.login.AccountStore;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.support.ServiceFragment;
import com.ixvilia.support.WebFragment;
import com.tencent.tauth.Tencent;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import org.cocos2dx.javascript.AndroidBrige;
import org.cocos2dx.javascript.Device;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** J25-J33: the float ball, the user centre in both orientations and the account pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * Set by openUserCentre, or directly by a test that logs in its own way; the helpers that read
     * device.game or device.server fail with a NullPointerException if this is unset.
     */
    private Device device;
    /**
     * The server's account record for StandInServer.PLAYER; tests change its fields before launch
     * to shape what the app reads, and read them afterwards to see what the app sent.
     */
    private StandInServer.Account player;

    /**
     * Runs once for the class; homeListWithShortListsAndRecycledRows calls start() again to get a
     * server object whose lists it fills before logging in.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void forget() {
        Device.forget();
    }

    @Test
    @Config(qualifiers = "land")
    public void floatBallOpensTheLandscapeMenu() throws Exception {
        openUserCentre();
        DialogFragment menu = centre();
        assertTrue(menu instanceof FloatMenuDialog);
        ListView rows = (ListView) find(menu.getView(), "zz_lv_pop_menu");
        // The rows arrive asynchronously, so the test waits until the adapter holds exactly the
        // five entries whose titles are checked next.
        device.waitUntil("the menu rows", 5000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("福利中心", "活动公告", "社区", "专属客服", "更多游戏"), titles(rows.getAdapter(), "zz_tv_title"));
        assertEquals("玩家01", text(menu.getView(), "zz_tv_name"));
        assertEquals("120", text(menu.getView(), "zz_tv_coin"));
        // Level 3 matches the vipLevel that openUserCentre gives the player, so the badge must be
        // the mipmap zz_vip3_03.
        assertBadge(menu.getView(), 3);
        // In landscape the menu's fragment container shows the settings page, and not a separate
        // home page.
        device.waitUntil("the settings page", 5000, () -> page() instanceof SetUpFragment);

        // The back-to-game link has to both show the ball again and remove the menu fragment; both
        // are checked.
        tap(menu.getView(), "zz_tv_back_game");
        device.waitUntil("the ball to come back", 5000, () -> ball().isShown());
        assertFalse(menu.isAdded());
        // ball() must still find the hidden view, since calling isShown on a null result would
        // throw; the test expects the view to stay in place but no longer be visible.
        ZzManager.hideFloat();
        assertFalse(ball().isShown());
    }

    @Test
    public void floatBallOpensThePortraitUserCentre() throws Exception {
        openUserCentre();
        assertTrue(centre() instanceof FloatSideDialog);
        // The page and its view are created after the dialog shows, so the test waits for both
        // before it reads any text.
        device.waitUntil("the user centre page", 5000, () -> page() instanceof UserCenterFragment && page().getView() != null);
        View page = page().getView();
        device.waitUntil("the header", 5000, () -> "玩家01".equals(text(page, "zz_tv_name")));
        assertEquals("120", text(page, "zz_tv_coin"));
        assertBadge(page, 3);
        android.support.v7.widget.RecyclerView menu = (android.support.v7.widget.RecyclerView) find(page, "zz_lv_item1");
        device.waitUntil("the menu", 5000, () -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 5);
        // The slip panel of the portrait centre is expected to be visible once the menu is filled.
        assertEquals(View.VISIBLE, find(page, "zz_fl_slip").getVisibility());

        ListView home = (ListView) find(page, "zz_lv_item_2");
        device.waitUntil("the home list", 10000, () -> home.getAdapter() != null);
        // containsAll checks only that these menu titles are present anywhere on the page, in any
        // order and next to other texts.
        assertTrue(Device.texts(page).containsAll(Arrays.asList("福利中心", "VIP专属", "社区", "专属客服")));
        // rowTexts keeps the order of rows and of texts within each row, so this list also pins
        // the layout: a section title, its "查看更多" link, then each item's texts, for gifts, then
        // news, then games.
        assertEquals(Arrays.asList("游戏礼包", "查看更多", "新手礼包", "钻石x100，金币x5000", "领取",
                "资讯&公告", "查看更多", "【活动】 新服开启，登录送好礼", "2026-12-01", "【公告】 平台维护公告", "2026-11-28",
                "更多游戏", "查看更多", "星际远征", "射击 · 驾驶战舰，探索星海", "进入", "萌宠消消乐", "休闲 · 轻松三消，萌宠相伴", "进入"),
                rowTexts(home));
    }

    @Test
    public void settingsSwitchAutoLoginAndLogOut() throws Exception {
        openUserCentre();
        View setup = openPage("zz_ll_setting", SetUpFragment.class);
        // The settings load asynchronously; the masked bound phone is the sign that the profile
        // has arrived.
        device.waitUntil("the settings", 5000, () -> "138****8000".equals(text(setup, "zz_tv_bdsj")));
        assertEquals(Arrays.asList("120V币", "VIP3", "已认证", "已设置", "未设置"), Arrays.asList(text(setup, "zz_tv_coin"),
                text(setup, "zz_tv_zs_vip"), text(setup, "zz_tv_smrz"), text(setup, "zz_tv_szmm"), text(setup, "zz_tv_szmm_pay")));

        // One tap on the auto-login switch turns the stored flag off and swaps its icon to the
        // zz_switch_close mipmap.
        tap(setup, "zz_img_zddl");
        assertFalse(AccountStore.isAutoLogin());
        assertEquals(resource("zz_switch_close", "mipmap"), shadowOf(((ImageView) find(setup, "zz_img_zddl")).getDrawable()).getCreatedFromResId());

        tap(setup, "zz_tv_switch");
        // The logout reaches the game as a JavaScript call; device.heard checks for that exact
        // call text.
        device.waitUntil("the game to hear of the logout", 5000, () -> device.heard("cc.fy.userMgr.loginSuccess(false,\"退出登录\")"));
        // This test runs in portrait, so the open centre is NameDialogLauncher.fragment.
        device.waitUntil("the user centre to close", 5000, () -> !NameDialogLauncher.fragment.isAdded());
        assertTrue("the ball is back", ball().isShown());
    }

    @Test
    @Config(qualifiers = "land")
    public void profileNicknameGenderAvatarAndCopy() throws Exception {
        openUserCentre();
        // The landscape centre opens on the settings page, so its rows can be tapped without first
        // tapping zz_ll_setting.
        device.waitUntil("the settings page", 5000, () -> page() instanceof SetUpFragment && page().getView() != null);
        View info = openPage("zz_ll_user_nichen", UserInfoFragment.class);
        // A new profile starts with the gender shown as "保密".
        assertEquals(Arrays.asList(StandInServer.PLAYER, player.userId, "玩家01", "保密"), Arrays.asList(text(info, "zz_tv_account"),
                text(info, "zz_tv_user_id"), text(info, "zz_tv_nick"), text(info, "zz_tv_sex")));

        tap(info, "zz_ll_nick");
        Dialog input = Device.shownDialog();
        Device.type(input, "zz_et_input", "风之子");
        Device.tap(input, "zz_btn_input_confirm");
        // The new nickname must also show in the centre's header and not just on the profile page,
        // and the server record must hold it.
        device.waitUntil("the new nickname", 5000, () -> "风之子".equals(text(centre().getView(), "zz_tv_name")));
        assertEquals("风之子", player.nickname);

        tap(info, "zz_ll_sex");
        tapText(Device.shownDialog().getWindow().getDecorView(), "女");
        // The server stores the female choice as gender 1.
        device.waitUntil("the new gender", 5000, () -> player.gender == 1);
        assertEquals("女", text(info, "zz_tv_sex"));

        tap(info, "zz_ll_head");
        tapText(Device.shownDialog().getWindow().getDecorView(), "相册");
        // The album choice starts an activity for a result on the game activity; the test takes
        // that request and answers it with a file Uri, as a gallery would.
        Intent request = shadowOf(device.game.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Files.write(picture.toPath(), StandInServer.PNG);
        shadowOf(device.game.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        device.waitUntil("the new face", 10000, () -> !CommonUtils.isEmpty(SetUpInfo.getInstance().getFace()));
        // The first upload of the run gets the path /files/upload/1.png, and the player's face
        // holds its full address.
        assertEquals("https://files.sdkhost.example/files/upload/1.png", player.face);
        assertEquals(player.face, SetUpInfo.getInstance().getFace());
        // The bytes the server received must equal the PNG written to the cache file.
        assertArrayEquals(StandInServer.PNG, device.server.uploads.get("/files/upload/1.png"));

        // Tapping the account row copies the account name to the clipboard.
        tap(info, "zz_ll_account");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(StandInServer.PLAYER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bindQqFromTheProfile() throws Exception {
        openUserCentre();
        openPage("zz_ll_setting", SetUpFragment.class);
        View info = openPage("zz_ll_user_nichen", UserInfoFragment.class);
        assertEquals("未绑定", text(info, "zz_tv_qq"));

        // The QQ row starts a sign-in, and the test answers it by calling onActivityResult with
        // the Tencent login request code.
        tap(info, "zz_ll_qq");
        // QQ answers the sign-in request through the activity result.
        Intent qqAnswer = new Intent().putExtra(Tencent.EXTRA_OPENID, "OPENID-77")
                .putExtra(Tencent.EXTRA_ACCESS_TOKEN, "qq-access-77").putExtra(Tencent.EXTRA_EXPIRES_IN, "7776000");
        shadowOf(device.game.get()).callOnActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, qqAnswer);
        device.waitUntil("the binding", 10000, () -> "已绑定".equals(text(info, "zz_tv_qq")));
        // The server derives the union id from the access token, so the bound value must come from
        // qqUnionId of that token.
        assertEquals(StandInServer.qqUnionId("qq-access-77"), player.qq);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "land")
    public void changeTheBoundPhone() throws Exception {
        openUserCentre();
        device.waitUntil("the settings page", 5000, () -> page() instanceof SetUpFragment && page().getView() != null);
        View phone = openPage("zz_ll_bdsj", BindPhoneFragment.class);
        assertEquals("138****8000", text(phone, "zz_tv_phone"));

        // Changing the phone takes two steps: first a code sent to the current number proves
        // ownership, then a code is sent to the new number. Each code is read from the server's
        // smsCodes map, keyed by number.
        tap(phone, "zz_tv_get_code");
        device.waitUntil("the code for the bound phone", 5000, () -> device.server.smsCodes.containsKey("13800138000"));
        type(phone, "zz_et_code", device.server.smsCodes.get("13800138000"));
        tap(phone, "zz_btn_comfirm");
        device.waitUntil("the new phone's field", 5000, () -> find(phone, "zz_et_phone").isShown());

        // The get-code button counts down after the first send, so it has to finish before a
        // second code can be requested.
        waitForTheCountdown();
        type(phone, "zz_et_phone", "13900139000");
        tap(phone, "zz_tv_get_code");
        device.waitUntil("the code for the new phone", 5000, () -> device.server.smsCodes.containsKey("13900139000"));
        type(phone, "zz_et_code", device.server.smsCodes.get("13900139000"));
        tap(phone, "zz_btn_comfirm");
        device.waitUntil("the settings again", 5000, () -> page() instanceof SetUpFragment && page().getView() != null
                && "139****9000".equals(text(page().getView(), "zz_tv_bdsj")));
        // The server record holds the new full number, while the settings row shows its masked
        // form.
        assertEquals("13900139000", player.phone);
    }

    @Test
    public void setPayPasswordAndChangeLoginPassword() throws Exception {
        openUserCentre();
        openPage("zz_ll_setting", SetUpFragment.class);
        // The pay password and the login password rows both open EditPasswordFragment, and each
        // needs a code, the password and the same password again.
        View pay = openPage("zz_ll_szmm_pay", EditPasswordFragment.class);
        tap(pay, "zz_tv_get_code");
        device.waitUntil("the code", 5000, () -> device.server.smsCodes.containsKey("13800138000"));
        type(pay, "zz_et_code", device.server.smsCodes.get("13800138000"));
        type(pay, "zz_et_pwd", "246810");
        type(pay, "zz_et_pwd_again", "246810");
        tap(pay, "zz_btn_comfirm");
        device.waitUntil("the settings again", 5000, () -> page() instanceof SetUpFragment && page().getView() != null
                && "已设置".equals(text(page().getView(), "zz_tv_szmm_pay")));
        assertEquals("246810", player.payPassword);

        View login = openPage("zz_ll_szmm", EditPasswordFragment.class);
        tap(login, "zz_tv_get_code");
        device.waitUntil("the code", 5000, () -> device.server.smsCodes.containsKey("13800138000"));
        type(login, "zz_et_code", device.server.smsCodes.get("13800138000"));
        type(login, "zz_et_pwd", "newpass99");
        type(login, "zz_et_pwd_again", "newpass99");
        tap(login, "zz_btn_comfirm");
        device.waitUntil("the settings again", 5000, () -> page() instanceof SetUpFragment);
        assertEquals("newpass99", player.password);
        // After the login password changes, the app logs in again, and the body of the latest
        // /auth/login request carries the new password.
        assertEquals("newpass99", new JSONObject(device.server.last("/auth/login").body).getString("password"));
    }

    @Test
    @Config(qualifiers = "land")
    public void anAccountWithoutAPasswordSetsOne() throws Exception {
        // This test sets up the device itself instead of using openUserCentre, because the
        // password has to be blanked after login but before the profile is read.
        device = new Device();
        player = device.server.accounts.get(StandInServer.PLAYER);
        device.launch();
        AndroidBrige.login();
        // The login dialog is given up to 30000 ms to appear after the bridge's login call.
        device.waitUntil("the login dialog", 30000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        Device.type(LoginDialog.instance, "zz_et_account", StandInServer.PLAYER);
        Device.type(LoginDialog.instance, "zz_et_pwd", StandInServer.PLAYER_PASSWORD);
        ((CheckBox) Device.view(LoginDialog.instance, "zz_chAgree")).setChecked(true);
        // The agreement box must be checked before the login button is tapped.
        Device.tap(LoginDialog.instance, "zz_btn_login");
        device.waitUntil("the game to hear of the login", 10000, () -> device.heard("cc.fy.userMgr.loginSuccess(true"));
        // The loaded profile is the point after which clearing the password and SetUpInfo makes
        // the next read see an account with no password.
        device.waitUntil("the profile", 10000, SetUpInfo::isExitSetUp);
        player.password = ""; // from here on, as an account made without a password (by phone or QQ),
        SetUpInfo.setInstance(null); // whose profile the app reads afresh
        tapTheBall();
        device.waitUntil("the settings page", 5000, () -> page() instanceof SetUpFragment && page().getView() != null);
        device.waitUntil("the password row", 5000, () -> "未设置".equals(text(page().getView(), "zz_tv_szmm")));

        // With no password on the account, the row opens SetPasswordFragment, which asks for no
        // code and shows the account name.
        View set = openPage("zz_ll_szmm", SetPasswordFragment.class);
        assertEquals(StandInServer.PLAYER, text(set, "zz_tv_account"));
        type(set, "zz_et_pwd", "mypass66");
        type(set, "zz_et_pwd_again", "mypass66");
        tap(set, "zz_btn_comfirm");
        device.waitUntil("the settings again", 5000, () -> page() instanceof SetUpFragment);
        assertEquals("mypass66", player.password);
        assertEquals("mypass66", new JSONObject(device.server.last("/auth/login").body).getString("password"));
    }

    @Test
    @Config(qualifiers = "land")
    public void realNamePageShowsTheRecord() throws Exception {
        openUserCentre();
        device.waitUntil("the settings page", 5000, () -> page() instanceof SetUpFragment && page().getView() != null);
        View auth = openPage("zz_ll_smrz", RealNameAuthFragment.class);
        // For an account that is already verified, the page shows the record's name and id number
        // and hides the confirm button and the tips.
        assertEquals(Arrays.asList(player.realName, player.idCard), Arrays.asList(text(auth, "zz_et_auth_name"), text(auth, "zz_et_auth_id")));
        assertFalse(find(auth, "zz_btn_auth_yes").isShown());
        assertFalse(find(auth, "zz_tv_auth_tips").isShown());
    }

    @Test
    public void customerServicePage() throws Exception {
        openUserCentre();
        View service = openPage("zz_ll_kefu", ServiceFragment.class);
        tap(service, "zz_tv_wechat_copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("game2217", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The phone copy link starts ACTION_DIAL from the application context, so the intent is
        // read from the application's shadow, not the game activity's.
        tap(service, "zz_tv_tell_copy");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000123456", dial.getDataString());
    }

    @Test
    @Config(qualifiers = "land")
    public void menuRowOpensItsWebPage() throws Exception {
        openUserCentre();
        ListView rows = (ListView) find(centre().getView(), "zz_lv_pop_menu");
        device.waitUntil("the menu rows", 5000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        // Position 0 is the first menu row, "福利中心".
        rows.performItemClick(null, 0, 0);
        device.waitUntil("the web page", 5000, () -> page() instanceof WebFragment && page().getView() != null);
        WebView web = (WebView) find(page().getView(), "zz_wv_pop");
        device.waitUntil("the page to load", 5000, () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://h5.platform.example/uc/welfare?isSDK=true", shadowOf(web).getLastLoadedUrl());
        // Opening a web page first logs in with the stored token; the token-login request's query
        // must carry that token, and the session cookie must start with it.
        assertEquals(AccountStore.getToken(), device.server.last("/auth/token-login").query("token"));
        assertTrue(ApiConfig.sessionCookie, ApiConfig.sessionCookie.startsWith("sdk_session=" + AccountStore.getToken() + ";"));
        // The web page hides the centre's header, and the WebView refuses mixed content.
        assertFalse(find(page().getView(), "zz_rl_head").isShown());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    /** J33 with a token the server no longer knows: the page's loading ends and the player is told. */
    @Test
    @Config(qualifiers = "land")
    public void anExpiredTokenEndsTheWebPagesLoading() throws Exception {
        openUserCentre();
        ListView rows = (ListView) find(centre().getView(), "zz_lv_pop_menu");
        device.waitUntil("the menu rows", 5000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        // Removing the token from the server's map makes the token-login that comes before the web
        // page fail.
        device.server.tokens.remove(AccountStore.getToken());
        rows.performItemClick(null, 0, 0);
        device.waitUntil("the player told", 5000, () -> ShadowToast.showedToast("token 已过期，请重新登录！"));
        // No LoadingDialog may still be showing once the toast appears, so a failed request has to
        // end the loading.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    // ---- the player's part ----

    /** Launches the game, logs the player in, shows the float ball as the game does and taps it. */
    private void openUserCentre() throws Exception {
        device = new Device();
        player = device.server.accounts.get(StandInServer.PLAYER);
        // The VIP level and coins are set before launch, so the first profile the app reads
        // already has them; other tests expect 120 and level 3.
        player.vipLevel = 3;
        player.coin = 120;
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        tapTheBall();
    }

    /** The game shows the float ball; the player taps it. */
    private void tapTheBall() throws Exception {
        // The game itself shows the ball through ZzManager; the test does the same and then waits
        // for the view to appear.
        ZzManager.showFloat();
        device.waitUntil("the float ball", 5000, () -> ball() != null && ball().isShown());
        ball().performClick();
        // The centre counts as open only once its fragment exists, has a dialog, and that dialog
        // is showing.
        device.waitUntil("the user centre", 10000, () -> centre() != null && centre().getDialog() != null
                && centre().getDialog().isShowing());
    }

    /** The player taps the row of the page shown and waits for the page it opens. */
    private View openPage(String row, Class<? extends Fragment> opens) throws Exception {
        // For example, openPage("zz_ll_setting", SetUpFragment.class) waits for the current page,
        // taps its settings row, waits until the container holds a SetUpFragment with a view, and
        // returns that view.
        device.waitUntil("the page", 5000, () -> page() != null && page().getView() != null);
        tap(page().getView(), row);
        device.waitUntil(opens.getSimpleName(), 5000, () -> opens.isInstance(page()) && page().getView() != null);
        return page().getView();
    }

    /** The player waits until the code button counts down, a minute. */
    private void waitForTheCountdown() throws Exception {
        // Moves the main looper's clock on by 61 seconds, one more than the minute-long countdown,
        // and then lets the device run a further 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        device.run(1100);
    }

    /** The user centre of the screen's orientation. */
    private static DialogFragment centre() {
        // The orientation flag is read at call time, so the same test helpers serve both
        // orientations.
        return ApiConfig.isLandscape ? PopMenuLauncher.fragment : NameDialogLauncher.fragment;
    }

    /** The float ball over the game: the view of the game's content that shows the ball's icon. */
    private View ball() {
        // Only the direct children of the content view are searched, and the ball is recognised by
        // its drawable's resource, not by an id.
        ViewGroup content = (ViewGroup) device.game.get().findViewById(android.R.id.content);
        int icon = resource("zz_piao", "mipmap");
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == icon) {
                return child;
            }
        }
        // Before the ball is shown no child matches, so callers check the result for null first.
        return null;
    }

    /** The page the user centre shows. */
    private static Fragment page() {
        DialogFragment centre = centre();
        // The centre has to exist already; the current page is whichever child fragment sits in
        // zz_fragment_container.
        return centre.getChildFragmentManager().findFragmentById(id("zz_fragment_container"));
    }

    private static int id(String name) {
        return resource(name, "id");
    }

    private static View find(View root, String idName) {
        // A missing view fails the test with an AssertionError that names the id, rather than with
        // a later NullPointerException.
        View view = root.findViewById(id(idName));
        if (view == null) {
            throw new AssertionError("no view " + idName);
        }
        return view;
    }

    private static String text(View root, String idName) {
        return ((TextView) find(root, idName)).getText().toString();
    }

    private static void type(View root, String idName, String text) {
        ((EditText) find(root, idName)).setText(text);
    }

    /** Taps the first view under root that shows that text. */
    private static void tapText(View root, String text) {
        // The search is depth first: a TextView whose text matches is clicked, and otherwise the
        // walk goes into the first child whose texts, as given by Device.texts, include the text.
        // If nothing matches, no click happens and nothing fails.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (Device.texts(((ViewGroup) root).getChildAt(i)).contains(text)) {
                tapText(((ViewGroup) root).getChildAt(i), text);
                return;
            }
        }
    }

    private static int resource(String name, String type) {
        // All ids, mipmaps and drawables are looked up by name under this package name;
        // getIdentifier returns 0 when the name has no resource.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.zz2217.ttfjdz");
    }

    private static void tap(View root, String idName) {
        View view = find(root, idName);
        // Asserting visibility first keeps a test from clicking a view the player could not see.
        assertTrue(idName + " is shown", view.isShown());
        view.performClick();
    }

    /** The text of the view idName in each row the adapter makes. */
    private static List<String> titles(ListAdapter adapter, String idName) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view and no parent.
            titles.add(text(adapter.getView(i, null, null), idName));
        }
        return titles;
    }

    /** The texts of every row of the list, each row laid out as on a tall screen. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row is measured at the list's exact width with an unspecified height and then
            // laid out, so that any content inside the row is sized before Device.texts reads it.
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            texts.addAll(Device.texts(row));
        }
        return texts;
    }

    private static void assertBadge(View root, int level) {
        ImageView badge = (ImageView) find(root, "zz_img_vip_grade");
        // The badge resource name comes from the level: level 3 gives zz_vip3_03.
        assertEquals(resource("zz_vip" + level + "_03", "mipmap"), shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    // ---- closing the user centre, its short lists and recycled rows, pictures from other apps ----

    @Test
    @Config(qualifiers = "land")
    public void landscapeMenuClosesWithTheBackKey() throws Exception {
        openUserCentre();
        DialogFragment menu = centre();
        // The back key on the menu's dialog has to close the menu and bring the ball back, just as
        // the back-to-game link does.
        menu.getDialog().onBackPressed();
        device.waitUntil("the ball to come back", 5000, () -> ball().isShown());
        device.waitUntil("the menu to close", 5000, () -> !menu.isAdded());
    }

    @Test
    public void portraitCentreClosesWithATapOutside() throws Exception {
        openUserCentre();
        DialogFragment side = centre();
        // An ACTION_OUTSIDE touch stands for a tap outside the portrait side dialog.
        side.getDialog().onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        device.waitUntil("the ball to come back", 5000, () -> ball().isShown());
        device.waitUntil("the user centre to close", 5000, () -> !side.isAdded());
    }

    @Test
    public void homeListWithShortListsAndRecycledRows() throws Exception {
        StandInServer server = StandInServer.start();
        // The gifts and new games lists are emptied and one recommended game is set; the expected
        // texts show "暂无礼包" where the gifts would be, and that single game.
        server.gifts = StandInServer.arr();
        server.notices.put("1", StandInServer.arr());
        server.newGames = StandInServer.arr();
        server.recommendGames = StandInServer.arr(StandInServer.game("三国霸业", "com.example.sanguo", "策略", "招兵买马，逐鹿中原"));
        openUserCentre();
        device.waitUntil("the user centre page", 5000, () -> page() instanceof UserCenterFragment && page().getView() != null);
        ListView home = (ListView) find(page().getView(), "zz_lv_item_2");
        device.waitUntil("the home list", 10000, () -> home.getAdapter() != null);
        assertEquals(Arrays.asList("游戏礼包", "暂无礼包", "资讯&公告", "查看更多", "【活动】 新服开启，登录送好礼", "2026-12-01",
                "更多游戏", "查看更多", "三国霸业", "策略 · 招兵买马，逐鹿中原", "进入"), rowTexts(home));
        // The menu's fixed rows (VIP专属, 社区, 专属客服) carry their own descriptions.
        List<com.ixvilia.bean.LeftDialogInfo> menu = com.ixvilia.bean.LeftDialogInfo.getInstance();
        // The menu's fixed rows come last: the second from the end is 社区 with its description, and
        // the third from the end has an empty description.
        assertEquals(Arrays.asList("社区", "找到与你一起玩的伙伴"), Arrays.asList(menu.get(menu.size() - 2).getName(), menu.get(menu.size() - 2).getDesc()));
        assertEquals("", menu.get(menu.size() - 3).getDesc());

        // Scrolling, the list binds the notices' row again for the (empty) gifts and for the games.
        ListAdapter sections = home.getAdapter();
        // Row 1's view is passed as the recycled view for row 0, so the gifts row has to replace
        // the texts left over from the notices and show only its title and the empty message.
        View gifts = sections.getView(0, sections.getView(1, null, home), home);
        gifts.measure(View.MeasureSpec.makeMeasureSpec(home.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        gifts.layout(0, 0, gifts.getMeasuredWidth(), gifts.getMeasuredHeight());
        assertEquals(Arrays.asList("游戏礼包", "暂无礼包"), Device.texts(gifts));
        // Row 2 is also bound into a recycled view from row 1; its inner zz_lv_content list holds
        // the games, and clicking one must leave the user centre on its own page.
        ListView games = (ListView) find(sections.getView(2, sections.getView(1, null, home), home), "zz_lv_content");
        games.performItemClick(null, 0, 0); // the game's row opens no notice
        device.run(500);
        assertTrue(page() instanceof UserCenterFragment);
    }

    @Test
    public void avatarFromDownloadsAndFromAnAppWithoutPaths() throws Exception {
        openUserCentre();
        openPage("zz_ll_setting", SetUpFragment.class);
        View info = openPage("zz_ll_user_nichen", UserInfoFragment.class);
        // The phone's Downloads app answers with its own document ids ("raw:" and a path).
        String downloads = "com.android.providers.downloads.documents";
        // Registering a resolver entry for the downloads authority under the documents-provider
        // interface lets the document Uri below be treated as coming from a documents provider,
        // with a "raw:" id followed by a file path.
        android.content.pm.ResolveInfo provider = new android.content.pm.ResolveInfo();
        provider.providerInfo = new android.content.pm.ProviderInfo();
        provider.providerInfo.authority = downloads;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.DocumentsContract.PROVIDER_INTERFACE), provider);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.png");
        Files.write(picture.toPath(), StandInServer.PNG);
        pickPicture(info, android.provider.DocumentsContract.buildDocumentUri(downloads, "raw:" + picture.getPath()));
        device.waitUntil("the new face", 10000, () -> !CommonUtils.isEmpty(SetUpInfo.getInstance().getFace()));
        assertArrayEquals(StandInServer.PNG, device.server.uploads.get("/files/upload/1.png"));

        // A moment later, a photo app whose answer has no file path.
        device.run(1000);
        // The provider answers every query with a cursor that has only a display-name column and
        // no file path, so the app cannot find a file and must show the failure toast.
        android.database.MatrixCursor noPath = new android.database.MatrixCursor(new String[]{"_display_name"});
        noPath.addRow(new Object[]{"photo.png"});
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("photos.example", new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return noPath; }
            public String getType(Uri uri) { return "image/png"; }
            public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        });
        pickPicture(info, Uri.parse("content://photos.example/photo/7"));
        device.waitUntil("the failure toast", 5000, () -> "获取图片失败".equals(ShadowToast.getTextOfLatestToast()));
        // The app must close the cursor it queried even when the pick fails.
        assertTrue(noPath.isClosed());
    }

    /** The player changes the avatar and picks the picture that the gallery answers with uri. */
    private void pickPicture(View info, Uri uri) {
        tap(info, "zz_ll_head");
        tapText(Device.shownDialog().getWindow().getDecorView(), "相册");
        // The next activity started for a result is the gallery request, and it is answered with
        // the given Uri.
        Intent request = shadowOf(device.game.get()).getNextStartedActivityForResult().intent;
        shadowOf(device.game.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void passwordRowWaitsForTheSettingsAndTheSessionKeepsNoNewPassword() throws Exception {
        openUserCentre();
        // The test waits until the profile has been loaded once, then clears SetUpInfo so that
        // opening the settings page starts a fresh read.
        device.waitUntil("the user centre page", 5000, () -> page() instanceof UserCenterFragment && SetUpInfo.isExitSetUp());
        SetUpInfo.setInstance(null); // the settings are read afresh when the page opens
        tap(page().getView(), "zz_ll_setting");
        // Running one main-looper task at a time stops the loop as soon as the settings page is
        // shown, before the profile reply is handled.
        while (!(page() instanceof SetUpFragment)) { // the page opens; its settings are on their way
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        View setup = page().getView();
        // Until the settings arrive, tapping the password row must leave the settings page in
        // place, which the assertion after the wait checks.
        tap(setup, "zz_ll_szmm"); // before they come nothing opens
        device.waitUntil("the settings", 5000, () -> "已设置".equals(text(setup, "zz_tv_szmm")));
        assertTrue(page() instanceof SetUpFragment);
        device.run(1000);
        View login = openPage("zz_ll_szmm", EditPasswordFragment.class);
        tap(login, "zz_tv_get_code");
        device.waitUntil("the code", 5000, () -> device.server.smsCodes.containsKey("13800138000"));
        type(login, "zz_et_code", device.server.smsCodes.get("13800138000"));
        type(login, "zz_et_pwd", "newpass99");
        type(login, "zz_et_pwd_again", "newpass99");
        tap(login, "zz_btn_comfirm");
        device.waitUntil("the settings again", 5000, () -> page() instanceof SetUpFragment);
        assertEquals("newpass99", player.password);
        // The session saved under the "object" key must not hold the new password.
        assertFalse(com.zalmezo.utils.SystemUtil.getSharedString("object", "").contains("newpass99"));
    }

    @Test
    public void refusedNicknameKeepsTheSavedOne() throws Exception {
        openUserCentre();
        openPage("zz_ll_setting", SetUpFragment.class);
        View info = openPage("zz_ll_user_nichen", UserInfoFragment.class);
        tap(info, "zz_ll_nick");
        Dialog input = Device.shownDialog();
        // This nickname has 14 characters, two over the 12 allowed, so the app shows the length
        // rule and does not send it.
        Device.type(input, "zz_et_input", "我是一个非常厉害的游戏玩家呀");
        Device.tap(input, "zz_btn_input_confirm");
        device.waitUntil("the refusal", 5000, () -> "昵称长度为1-12个字".equals(ShadowToast.getTextOfLatestToast()));
        // Both the profile page and the server record keep the old nickname.
        assertEquals("玩家01", text(info, "zz_tv_nick"));
        assertEquals("玩家01", player.nickname);
    }
}
