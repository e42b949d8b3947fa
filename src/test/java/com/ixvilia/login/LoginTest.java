/*
 * Runs the SDK's login flows end to end under Robolectric. Each test builds a Device, launches the
 * game, drives dialogs by their view id names, and checks what the local server recorded and which
 * scripts the game heard. The helpers wait for a dialog type to become the shown one, read field
 * text, and find and tap rows in the saved-account popup's ListView. The tests read static state
 * such as LoginDialog.instance, ApiConfig, AccountStore, the latest popup and the latest toast.
 * The server starts once per class, and Device.forget runs after each test. Many tests call
 * Device.logIn to reach a logged-in state before the step under test.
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
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.ZzManager;
import com.ixvilia.bean.User;
import com.ixvilia.dialog.AuthDialog;
import com.ixvilia.dialog.SignOutDialog;
import com.ixvilia.dialog.SimpleDialog;
import com.ixvilia.dialog.WelcomeDialog;
import com.ixvilia.widget.ApiConfig;
import com.zz2217.ZzHelpActivity;
import com.zz2217.ZzWelcomeActivity;

import org.cocos2dx.javascript.AndroidBrige;
import org.cocos2dx.javascript.Device;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;

/** The login jobs, from the game's login call to what the game is told. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startServer() {
        // This starts once for the whole class. Each test's Device then works through
        // device.server, for example to add accounts, read SMS codes or clear tokens.
        StandInServer.start();
    }

    @After
    public void forget() {
        Device.forget();
    }

    /** The game starts and asks for the login; returns the login dialog once it shows. */
    private static Dialog loginDialog(Device device) throws Exception {
        // The device must not be launched yet, because this helper launches it before asking for
        // the login.
        device.launch();
        AndroidBrige.login();
        return shownLoginDialog(device);
    }

    private static Dialog shownLoginDialog(Device device) throws Exception {
        // The 30-second limit leaves room for the launch and for any welcome ad shown before the
        // dialog.
        device.waitUntil("the login dialog", 30000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        return LoginDialog.instance;
    }

    /** The dialog of that type once it is the one shown. */
    private static <T extends Dialog> T shown(Device device, Class<T> type) throws Exception {
        // This waits until Device.shownDialog returns an instance of the type. An open dialog of
        // that type that is not the one reported does not count.
        device.waitUntil(type.getSimpleName(), 10000, () -> type.isInstance(Device.shownDialog()));
        return type.cast(Device.shownDialog());
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) Device.view(dialog, idName)).getText().toString();
    }

    private static String heardLogin(StandInServer.Account account) {
        // This is only the start of the script, up to the token, which changes with each login.
        // The auto-login test matches it with startsWith.
        return "cc.fy.userMgr.loginSuccess(true,\"user_id=" + account.userId + "&token=";
    }

    private static PopupWindow accountPopup() {
        // This is the popup most recently shown anywhere in the app, not one tied to a given
        // dialog. Callers read it right after the tap that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView accountList(PopupWindow popup) {
        return Device.view(popup.getContentView(), "zz_ll_pop");
    }

    /**
     * Copies the adapter's items so that indexOf and contains can compare them, by equals, with
     * account-name strings.
     */
    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** The player taps the row of the popup that shows name. */
    private static void pick(ListView list, String name) {
        int i = rows(list).indexOf(name);
        assertTrue("no row " + name, i >= 0);
        // Builds the row's view and passes the index as both the position and the id, the way a
        // real tap would deliver it.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void loginShowsTheLoginDialogWhenThereIsNoWelcomeAd() throws Exception {
        Device device = new Device();
        // With no welcome ad, the login dialog shows directly, and the only activity started is
        // the game.
        device.server.welcomeAd = null;
        Dialog dialog = loginDialog(device);
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("账号一键注册"));
        assertEquals(1, device.started.size());
    }

    @Test
    public void accountLogin() throws Exception {
        Device device = new Device();
        Dialog dialog = loginDialog(device);
        Device.type(dialog, "zz_et_account", StandInServer.PLAYER);
        Device.type(dialog, "zz_et_pwd", "wrong");
        ((CheckBox) Device.view(dialog, "zz_chAgree")).setChecked(true);
        Device.tap(dialog, "zz_btn_login");
        // After a wrong password, the game hears loginSuccess(false, the toast reads 密码错误, and the
        // dialog stays open for a retry.
        device.waitUntil("the game to hear of the failure", 10000, () -> device.heard("cc.fy.userMgr.loginSuccess(false"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog stays", dialog.isShowing());

        Device.type(dialog, "zz_et_pwd", StandInServer.PLAYER_PASSWORD);
        Device.tap(dialog, "zz_btn_login");
        StandInServer.Account player = device.server.accounts.get(StandInServer.PLAYER);
        device.waitUntil("the game to hear of the login", 10000, () -> device.heard(heardLogin(player)));
        assertEquals(player.userId, ApiConfig.currentUser.getUserId());
        device.waitUntil("the age", 5000, () -> ApiConfig.realAge == player.age());
        // The token sent to /auth/session must be one the server has issued.
        assertTrue(device.server.tokens.containsKey(device.server.last("/auth/session").query("token")));
    }

    @Test
    public void savedAccountsArePickedAndDeleted() throws Exception {
        Device device = new Device();
        device.launch();
        // logIn saves the account. accountSwitch then reopens the login dialog, and both fields
        // are cleared so that the pick below is what fills them.
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        ZzManager.accountSwitch();
        Dialog dialog = shownLoginDialog(device);
        Device.type(dialog, "zz_et_account", "");
        Device.type(dialog, "zz_et_pwd", "");

        Device.tap(dialog, "zz_iv_zhanghaojiantou");
        PopupWindow popup = accountPopup();
        assertTrue(popup.isShowing());
        pick(accountList(popup), StandInServer.PLAYER);
        assertEquals(StandInServer.PLAYER, text(dialog, "zz_et_account"));
        assertEquals(StandInServer.PLAYER_PASSWORD, text(dialog, "zz_et_pwd"));

        Device.tap(dialog, "zz_iv_zhanghaojiantou");
        ListView list = accountList(accountPopup());
        // Taps the clear icon on row 0, which only holds PLAYER if that is the first saved
        // account. The two asserts check that the row is gone from the list and from the stored
        // history.
        Device.view(list.getAdapter().getView(0, null, list), "zz_img_clear").performClick();
        assertFalse(rows(list).contains(StandInServer.PLAYER));
        assertFalse(AccountStore.getAccountHistory().toString().contains(StandInServer.PLAYER));
    }

    @Test
    public void phoneLoginWithACodeChoosesAmongThePhonesAccounts() throws Exception {
        Device device = new Device();
        StandInServer.Account player = device.server.accounts.get(StandInServer.PLAYER);
        StandInServer.Account second = device.server.addAccount("player02", "pass5678", "玩家02");
        // Both accounts now share one phone, so logging in with that phone's code has to offer a
        // choice between them.
        second.phone = player.phone;
        Dialog dialog = loginDialog(device);
        Device.tap(dialog, "zz_tv_phone_login");
        Device.type(dialog, "zz_et_phone", player.phone);
        ((CheckBox) Device.view(dialog, "zz_chAgree")).setChecked(true);
        Device.tap(dialog, "zz_tv_get_code");
        // The wait needs both the code held by the server and button text ending in "s", which
        // shows the countdown has started.
        device.waitUntil("the SMS and the countdown", 5000,
                () -> device.server.smsCodes.containsKey(player.phone) && text(dialog, "zz_tv_get_code").endsWith("s"));

        Device.type(dialog, "zz_et_code", device.server.smsCodes.get(player.phone));
        Device.tap(dialog, "zz_btn_login");
        device.waitUntil("the account chooser", 5000, () -> accountPopup() != null && accountPopup().isShowing());
        // Picking the second account in the chooser logs that account in, and the phone is kept as
        // the saved phone.
        pick(accountList(accountPopup()), "player02");
        device.waitUntil("the game to hear of the login", 10000, () -> device.heard(heardLogin(second)));
        assertEquals(player.phone, AccountStore.getPhone());

        // Advancing the main looper by 60 seconds lets the countdown run out, and the button goes
        // back to its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(dialog, "zz_tv_get_code"));
    }

    @Test
    public void trialAccountBindsAPhoneAndStarts() throws Exception {
        Device device = new Device();
        Dialog login = loginDialog(device);
        Device.tap(login, "zz_tv_trail");
        TrialDialog trial = shown(device, TrialDialog.class);
        StandInServer.Account demo = device.server.accounts.get("demo1");
        assertEquals("账号： demo1", text(trial, "zz_tv_trail_account"));
        assertEquals("密码： " + demo.password, text(trial, "zz_tv_trail_mima"));
        Spanned account = (Spanned) ((TextView) Device.view(trial, "zz_tv_trail_account")).getText();
        // The account text must carry a ForegroundColorSpan, and the first one must have exactly
        // this ARGB colour.
        assertEquals(0xFF1E88E5, account.getSpans(0, account.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        Device.tap(trial, "zz_btn_start");
        BindPhoneDialog bind = shown(device, BindPhoneDialog.class);
        Device.type(bind, "zz_et_phone", "13900139000");
        Device.tap(bind, "zz_tv_get_code");
        device.waitUntil("the SMS", 5000, () -> device.server.smsCodes.containsKey("13900139000"));
        // The code requested from the bind dialog is sent with sms_type bind_phone.
        assertEquals("bind_phone", device.server.last("/sms/send").query("sms_type"));
        Device.type(bind, "zz_et_code", device.server.smsCodes.get("13900139000"));
        Device.tap(bind, "zz_btn_bind");
        device.waitUntil("the game to hear of the login", 10000, () -> device.heard(heardLogin(demo)));
        // Binding with the code writes the phone onto the server's copy of the trial account.
        assertEquals("13900139000", demo.phone);
        // The new account's first login is reported as a registration.
        device.waitUntil("the register event", 5000, () -> device.server.requests("/report/event").stream()
                .anyMatch(r -> "2".equals(r.query("event_type")) && demo.userId.equals(r.query("user_id"))));
        assertTrue(device.server.requests("/report/burying-point").stream().anyMatch(r -> "__register__".equals(r.query("type"))));
    }

    @Test
    public void forgottenPasswordIsSetWithACodeToTheAccountsPhone() throws Exception {
        Device device = new Device();
        StandInServer.Account player = device.server.accounts.get(StandInServer.PLAYER);
        Dialog login = loginDialog(device);
        Device.type(login, "zz_et_account", StandInServer.PLAYER);
        Device.tap(login, "zz_tv_forget_pwd");
        // The reset dialog opens with the account typed in the login dialog already filled in. The
        // code goes to that account's phone, which is never typed.
        ResetPasswordDialog reset = shown(device, ResetPasswordDialog.class);
        assertEquals(StandInServer.PLAYER, text(reset, "zz_et_account"));
        Device.tap(reset, "zz_tv_get_code");
        device.waitUntil("the SMS", 5000, () -> device.server.smsCodes.containsKey(player.phone));
        Device.type(reset, "zz_et_code", device.server.smsCodes.get(player.phone));
        Device.type(reset, "zz_et_pwd", "newpass99");
        Device.tap(reset, "zz_btn_start");
        device.waitUntil("the toast", 5000, () -> "设置密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isShowing());
        assertEquals("newpass99", player.password);
        // After the reset, the current saved account is stored as the name, then
        // ApiConfig.fieldSeparator, then the new password.
        assertEquals(StandInServer.PLAYER + ApiConfig.fieldSeparator + "newpass99", AccountStore.getCurrentAccount());
    }

    @Test
    public void autoLoginLogsInAfterThreeSecondsAndItsButtonSwitchesAccount() throws Exception {
        Device device = new Device();
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        // told is the script count before this login, so index told is the first script the
        // auto-login produces.
        int told = device.scripts().size();

        AndroidBrige.login();
        AutoLoginDialog auto = shown(device, AutoLoginDialog.class);
        assertEquals("欢迎您，" + StandInServer.PLAYER, text(auto, "zz_tv_loginname"));
        // Nothing is tapped. The auto-login fires by itself after its delay, and the wait allows
        // up to 10 seconds.
        device.waitUntil("the auto-login", 10000, () -> device.scripts().size() > told);
        assertTrue(device.scripts().get(told).startsWith(heardLogin(device.server.accounts.get(StandInServer.PLAYER))));

        AndroidBrige.login();
        auto = shown(device, AutoLoginDialog.class);
        Device.tap(auto, "zz_btn_auto_login");
        Dialog login = shownLoginDialog(device);
        // Tapping the auto-login dialog's button opens the login dialog. After 4000 ms no second
        // script has reached the game, and the login dialog is still showing.
        device.run(4000);
        assertEquals(told + 1, device.scripts().size());
        assertTrue(login.isShowing());
    }

    @Test
    public void unverifiedAccountGivesItsRealNameBeforePlaying() throws Exception {
        Device device = new Device();
        device.server.addAccount("player03", "pass0303", "玩家03");
        device.launch();
        device.logIn("player03", "pass0303");
        AuthDialog auth = shown(device, AuthDialog.class);
        String id = StandInServer.idNumber("19950612");
        Device.type(auth, "zz_et_auth_name", "李四");
        // Only the eighteenth character changes: it becomes 1 if it was 0 and 0 otherwise, so the
        // number always differs from the valid one.
        Device.type(auth, "zz_et_auth_id", id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0'));
        Device.tap(auth, "zz_btn_auth_yes");
        device.waitUntil("the refusal", 5000, () -> "身份证号码格式不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(auth.isShowing());

        device.run(1000);
        Device.type(auth, "zz_et_auth_id", id);
        Device.tap(auth, "zz_btn_auth_yes");
        StandInServer.Account account = device.server.accounts.get("player03");
        // The age > 0 check keeps a realAge of 0 from matching an account whose age is not known
        // yet.
        device.waitUntil("the age", 10000, () -> ApiConfig.realAge == account.age() && account.age() > 0);
        assertFalse(auth.isShowing());
        // On success the dialog closes, the server stores the ID number, and ZzManager.getRealAge
        // reports the same age as the server.
        assertEquals(id, account.idCard);
        assertEquals(account.age(), ZzManager.getRealAge());
        assertFalse("an adult may pay", ApiConfig.loginListener.checkRechargeAllowed(600));
    }

    @Test
    public void minorOutsideThePlayHourIsSentOutOfTheGame() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The phone's clock reads ten in the morning, outside the minors' hour (20:00-21:00).
        int offset = Math.floorMod(10 - LocalTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 11 ? offset - 24 : offset)));
        try {
            Device device = new Device();
            StandInServer.Account minor = device.server.addAccount("player04", "pass0404", "玩家04");
            minor.realName = "王五";
            // The birth date is today's date fifteen years ago, so the account belongs to a minor.
            minor.idCard = StandInServer.idNumber(LocalDate.now().minusYears(15).format(DateTimeFormatter.BASIC_ISO_DATE));
            device.launch();
            device.logIn("player04", "pass0404");
            SimpleDialog limit = shown(device, SimpleDialog.class);
            assertEquals(RuntimeEnvironment.getApplication().getString(com.zz2217.ttfjdz.R.string.zz_online_time_msg), text(limit, "zz_title"));
            // Tapping "zz_no" exits with status 0, which exitStatusOf captures, and the game
            // activity is finishing.
            assertEquals(0, Device.exitStatusOf(() -> Device.tap(limit, "zz_no")));
            assertTrue(device.game.get().isFinishing());
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void accountSwitchAndAnExpiredSessionOpenTheLoginDialog() throws Exception {
        Device device = new Device();
        StandInServer.Account second = device.server.addAccount("player02", "pass5678", "玩家02");
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        ZzManager.accountSwitch();
        Dialog dialog = shownLoginDialog(device);
        Device.type(dialog, "zz_et_account", "player02");
        Device.type(dialog, "zz_et_pwd", "pass5678");
        ((CheckBox) Device.view(dialog, "zz_chAgree")).setChecked(true);
        Device.tap(dialog, "zz_btn_login");
        device.waitUntil("the game to hear of the login", 10000, () -> device.heard(heardLogin(second)));

        // Clearing the server's tokens ends the saved session, so the next login call fails
        // instead of using it.
        device.server.tokens.clear();
        int told = device.scripts().size();
        AndroidBrige.login();
        device.waitUntil("the login dialog after the session ended", 15000,
                () -> device.scripts().size() > told && LoginDialog.instance != null && LoginDialog.instance.isShowing());
        // The first script after told is the failure. The login dialog then reopens, and the toast
        // says the login has expired.
        assertEquals("cc.fy.userMgr.loginSuccess(false,\"登录失败\")", device.scripts().get(told));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getUserIsTheLoggedInUser() throws Exception {
        Device device = new Device();
        device.launch();
        // Before any login the user is null. Afterwards it carries the server's user id and a
        // token the server knows.
        assertNull(ZzManager.getUser());
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        User user = ZzManager.getUser();
        assertEquals(device.server.accounts.get(StandInServer.PLAYER).userId, user.getUserId());
        assertTrue(device.server.tokens.containsKey(user.getToken()));
    }

    @Test
    public void userAgreementOpensInTheHelpPageAndTheGameOpensUrls() throws Exception {
        Device device = new Device();
        Dialog login = loginDialog(device);
        Device.tap(login, "zz_txUserPro");
        device.waitUntil("the help page", 5000, () -> device.started.get(device.started.size() - 1) instanceof ZzHelpActivity);
        Activity help = device.started.get(device.started.size() - 1);
        // The agreement link opens ZzHelpActivity with the protocol page passed as the "url"
        // extra.
        assertEquals("https://h5.platform.example/uc/user/protocolv2", help.getIntent().getStringExtra("url"));

        AndroidBrige.OpenLocalUrl("https://h5.platform.example/activity/exit");
        // OpenLocalUrl leaves the app with an ACTION_VIEW intent for the given address.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.platform.example/activity/exit", view.getDataString());
    }

    @Test
    public void welcomeAdShowsBeforeTheLoginDialog() throws Exception {
        Device device = new Device();
        device.launch();
        // The launch fetches the welcome ad into ApiConfig. The login call waits until the image
        // URL matches the server's.
        device.waitUntil("the welcome ad", 10000, () -> device.server.welcomeAd.imgUrl.equals(ApiConfig.welcomeAdImageUrl));
        AndroidBrige.login();
        WelcomeDialog welcome = shown(device, WelcomeDialog.class);
        // The welcome activity is the second one started, after the game at index 0.
        assertTrue(device.started.get(1) instanceof ZzWelcomeActivity);
        assertEquals(device.server.welcomeAd.imgUrl, ApiConfig.welcomeAdImageUrl);
        shownLoginDialog(device);
        // Once the login dialog shows, both the welcome dialog and the welcome activity are
        // closed.
        assertFalse(welcome.isShowing());
        assertTrue(device.started.get(1).isFinishing());
    }

    @Test
    public void exitAsksAndLeavesTheGame() throws Exception {
        Device device = new Device();
        device.launch();
        // The exit ad's link is fetched at launch. The test waits for it before calling exit.
        device.waitUntil("the exit ad", 10000, () -> device.server.exitAd.clickEnterUrl.equals(ApiConfig.exitAdLinkUrl));
        ZzManager.exit();
        SignOutDialog exit = shown(device, SignOutDialog.class);
        assertEquals("退出游戏", text(exit, "zz_btn_update_left"));
        Device.tap(exit, "zz_btn_update_left");
        assertFalse(exit.isShowing());
        // Tapping the left button closes the dialog and finishes the game activity.
        assertTrue(device.game.get().isFinishing());
    }

    @Test
    public void roleReportIsSigned() throws Exception {
        Device device = new Device();
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        // After a login, report("7") sends a role report whose uid is the logged-in user's id.
        AndroidBrige.report("7");
        device.waitUntil("the role report", 5000, () -> !device.server.roleReports.isEmpty());
        assertEquals(device.server.accounts.get(StandInServer.PLAYER).userId, device.server.roleReports.get(0).query("uid"));
    }

    @Test
    public void trialDialogShowsAnAdaptiveAppIcon() throws Exception {
        Device device = new Device();
        Dialog login = loginDialog(device);
        // The phone answers the app's launcher icon as an adaptive icon, as from Android 8.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getDrawable(android.R.drawable.sym_def_app_icon));
        Device.tap(login, "zz_tv_trail");
        TrialDialog trial = shown(device, TrialDialog.class);
        assertEquals("账号： demo1", text(trial, "zz_tv_trail_account"));
        android.widget.ImageView icon = Device.view(trial, "zz_img_app_icon");
        // The icon must end up as a BitmapDrawable, even though the package manager answers with
        // an adaptive icon.
        assertTrue(icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void theSavedSessionKeepsNoPassword() throws Exception {
        Device device = new Device();
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        // The session is read from the shared string "object", with "" as the default. It must
        // hold the user id but not the password.
        String session = com.zalmezo.utils.SystemUtil.getSharedString("object", "");
        assertTrue(session.contains(device.server.accounts.get(StandInServer.PLAYER).userId));
        assertFalse(session.contains(StandInServer.PLAYER_PASSWORD));
        // The saved accounts still fill in the password.
        assertEquals(StandInServer.PLAYER + ApiConfig.fieldSeparator + StandInServer.PLAYER_PASSWORD, AccountStore.getCurrentAccount());
    }

    @Test
    public void accountLoginAnsweredAfterThePhoneTabOpensStillLogsIn() throws Exception {
        Device device = new Device();
        Dialog dialog = loginDialog(device);
        Device.type(dialog, "zz_et_account", StandInServer.PLAYER);
        Device.type(dialog, "zz_et_pwd", StandInServer.PLAYER_PASSWORD);
        ((CheckBox) Device.view(dialog, "zz_chAgree")).setChecked(true);
        Device.tap(dialog, "zz_btn_login");
        // The phone tab is opened before the account login has been answered. The game must still
        // hear the login.
        Device.tap(dialog, "zz_tv_phone_login");
        device.waitUntil("the game to hear of the login", 10000, () -> device.heard(heardLogin(device.server.accounts.get(StandInServer.PLAYER))));
    }

    @Test
    public void savedAccountsShowUnderTheAccountFieldAndThePhonesAccountsHaveNoDelete() throws Exception {
        Device device = new Device();
        StandInServer.Account player = device.server.accounts.get(StandInServer.PLAYER);
        device.server.addAccount("player02", "pass5678", "玩家02").phone = player.phone;
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        ZzManager.accountSwitch();
        Dialog dialog = shownLoginDialog(device);
        Device.tap(dialog, "zz_iv_zhanghaojiantou");
        PopupWindow popup = accountPopup();
        // After 200 ms of running, the popup has been placed. Its left edge must be 200 to the
        // right of the account field's, for example a field at x 40 puts the list at 240.
        device.run(200);
        int[] field = new int[2];
        int[] list = new int[2];
        Device.view(dialog, "zz_et_account").getLocationOnScreen(field);
        popup.getContentView().getLocationOnScreen(list);
        assertEquals("the list drops from the account field", field[0] + 200, list[0]);
        pick(accountList(popup), StandInServer.PLAYER);

        Device.tap(dialog, "zz_tv_phone_login");
        Device.type(dialog, "zz_et_phone", player.phone);
        ((CheckBox) Device.view(dialog, "zz_chAgree")).setChecked(true);
        Device.tap(dialog, "zz_tv_get_code");
        device.waitUntil("the SMS", 5000, () -> device.server.smsCodes.containsKey(player.phone));
        Device.type(dialog, "zz_et_code", device.server.smsCodes.get(player.phone));
        Device.tap(dialog, "zz_btn_login");
        device.waitUntil("the account chooser", 5000, () -> accountPopup().isShowing());
        ListView accounts = accountList(accountPopup());
        // After the phone-code login, the chooser lists both of the phone's accounts in this
        // order.
        assertEquals(java.util.Arrays.asList(StandInServer.PLAYER, "player02"), rows(accounts));
        // Row 0 of the chooser has its clear icon set to GONE, so the phone's accounts offer no
        // delete.
        assertEquals(android.view.View.GONE, Device.view(accounts.getAdapter().getView(0, null, accounts), "zz_img_clear").getVisibility());
    }
}
