/*
 * Tests payment from the game's pay call to what the game is told. pay() calls AndroidBrige.pay,
 * and the SDK opens PayDialog, whose WebView loads a pay page with the order in its query. The
 * test plays the page by calling the "web" interface's callback and plays the billing with
 * markPaid. After the callback the app checks /pay/order-status up to three times and tells the
 * game paySuccess only once the order is paid. Other tests cover the back key, the refusal for
 * minors, a tracking report for an order paid after the dialog gave up, and the landscape V-coin
 * top-up, which is checked when the game resumes.
 */
package com.ixvilia.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.ZzManager;
import com.ixvilia.account.SetUpFragment;
import com.ixvilia.floatmenu.PopMenuLauncher;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.reyun.tracking.sdk.Tracking;

import org.cocos2dx.javascript.AndroidBrige;
import org.cocos2dx.javascript.Device;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The payment jobs, from the game's pay call to what the game is told. The pay page's part is
 * played by calling the JavaScript interface the page calls; the billing's by the stand-in's
 * markPaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @BeforeClass
    public static void startServer() {
        // Starts the server before the first test; each Device takes the same server from start.
        StandInServer.start();
    }

    @After
    public void forget() {
        // Resets the server and the SDK's static state so that one test's orders and login do not
        // reach the next.
        Device.forget();
    }

    /** The game's pay call: one item of 6 yuan, the game's order number cpOrderId. */
    private static void pay(String cpOrderId) {
        // The last argument, "6", is the price in yuan, and cpOrderId becomes the page's order_no.
        AndroidBrige.pay("role01", "60钻石", "s1", "60钻石", "o1", cpOrderId, "custom", "1", "1", "6");
    }

    private static PayDialog payDialog(Device device) {
        // PayDialog is a fragment of the game activity, so this returns null once it has been
        // dismissed, which the tests use to see that it closed.
        for (Fragment fragment : device.game.get().getFragmentManager().getFragments()) {
            if (fragment instanceof PayDialog) {
                return (PayDialog) fragment;
            }
        }
        return null;
    }

    /** Waits for the PayDialog to load the pay page of the order; returns its WebView. */
    private static WebView payPage(Device device, String orderNo) throws Exception {
        // Waits until the page's order_no matches, so a page from an earlier order does not count.
        // With no URL loaded yet, String.valueOf gives "null", which parses without throwing and
        // has no order_no.
        device.waitUntil("the pay page of " + orderNo, 10000, () -> {
            PayDialog dialog = payDialog(device);
            return dialog != null && dialog.webView != null
                    && orderNo.equals(Uri.parse(String.valueOf(shadowOf(dialog.webView).getLastLoadedUrl())).getQueryParameter("order_no"));
        });
        // Looked up again because the dialog found inside the lambda is not visible here.
        return payDialog(device).webView;
    }

    /** The pay page tells the app the player is done ("web.callback()"). */
    private static void pageCallsBack(WebView page) {
        ((PayDialog.PayJsBridge) shadowOf(page).getJavascriptInterface("web")).callback();
    }

    @Test
    public void payTellsTheGameOnceTheBillingHasThePayment() throws Exception {
        Device device = new Device();
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        // loginListener is set once the login's age check is done; paying before that could race
        // it.
        device.waitUntil("the age check", 5000, () -> ApiConfig.loginListener != null);

        pay("cp-1001");
        WebView page = payPage(device, "cp-1001");
        String url = shadowOf(page).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        assertEquals("1001", uri.getQueryParameter("game_id"));
        assertEquals("paykey", uri.getQueryParameter("pay_key"));
        // The game passed "6" yuan, and the page gets 600, a hundredfold.
        assertEquals("600", uri.getQueryParameter("price"));
        assertEquals("role01", uri.getQueryParameter("role_id"));
        // The page's session cookie must carry the current login token so the pay page knows the
        // player.
        assertTrue(CookieManager.getInstance().getCookie(url).contains(StandInServer.SESSION_COOKIE + "=" + AccountStore.getToken()));

        pageCallsBack(page);
        // With the order unpaid, the app checks its status, then reports it; run(500) leaves time
        // for any further check, and exactly three are expected.
        device.waitUntil("the status report query", 10000, () -> device.server.last("/pay/report-status") != null);
        device.run(500);
        assertEquals(3, device.server.requests("/pay/order-status").size());
        assertFalse("unpaid", device.heard("cc.fy.userMgr.paySuccess"));

        pay("cp-1002");
        page = payPage(device, "cp-1002");
        // Marked paid before the callback, so the first check already finds it paid.
        device.server.markPaid("cp-1002", "12");
        pageCallsBack(page);
        device.waitUntil("the game to hear of the payment", 10000, () -> device.heard("cc.fy.userMgr.paySuccess(true)"));
        // last gives only the newest event report, so earlier events do not matter.
        device.waitUntil("the pay event", 5000, () -> device.server.last("/report/event").query("event_type").equals("3"));
        // The event reports the amount in the same hundredfold unit as the page.
        assertEquals("600", device.server.last("/report/event").query("pay"));
        assertEquals("cp-1002", device.server.last("/pay/report-status").query("order_id"));
        // One "__order__" record for each of the two pay calls.
        assertEquals(2, device.server.requests("/report/burying-point").stream().filter(r -> "__order__".equals(r.query("type"))).count());
    }

    @Test
    public void theBackKeyClosesThePayDialog() throws Exception {
        Device device = new Device();
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        pay("cp-1003");
        payPage(device, "cp-1003");
        // The back key reaches the DialogFragment's own dialog; run lets the removal take effect
        // before the check.
        payDialog(device).getDialog().onBackPressed();
        device.run(300);
        assertNull(payDialog(device));
    }

    @Test
    public void minorsAreRefusedThePayPage() throws Exception {
        Device device = new Device();
        StandInServer.Account minor = device.server.addAccount("minor01", "pass5678", "小玩家");
        minor.realName = "李四";
        // The ID number is built from a birth date 12 years before today in yyyyMMdd form, so the
        // account is 12 years old.
        minor.idCard = StandInServer.idNumber(LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE));
        device.launch();
        device.logIn("minor01", "pass5678");
        // Waits until the SDK has read this account's age, so the pay call is judged as a minor's.
        device.waitUntil("the age", 5000, () -> ApiConfig.realAge == minor.age());

        pay("cp-2001");
        device.waitUntil("the refusal", 5000, () -> "未成年人禁止充值！".equals(ShadowToast.getTextOfLatestToast()));
        device.run(500);
        // The refusal comes as a toast only; no pay dialog is added.
        assertNull(payDialog(device));
    }

    @Test
    public void aPaymentTheDialogMissedIsReportedWhenTheBillingHasIt() throws Exception {
        Device device = new Device();
        // The app's start has read the switch while it was off; the game activity's start reads it again.
        device.waitUntil("the start's tracking config", 5000, () -> device.server.last("/config/channel-report-status") != null);
        // Lets the start's reading finish before the switch changes, so only the launch reads it
        // as on.
        device.run(300);
        device.server.trackingReportSwitch = true;
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        device.waitUntil("the tracking switch", 5000, () -> ApiConfig.trackingReportEnabled);

        pay("cp-3001");
        pageCallsBack(payPage(device, "cp-3001"));
        // The three checks all find the order unpaid, so the dialog's part ends without telling
        // the game.
        device.waitUntil("three status checks", 10000, () -> device.server.requests("/pay/order-status").size() == 3);
        device.run(300);
        // Paid only after the checks end; the tracking report must still arrive.
        device.server.markPaid("cp-3001", "12");
        device.waitUntil("the tracking pay report", 10000,
                () -> Tracking.events.contains("payment orderNo=cp-3001 payType=wechatPay currency=CNY amount=6.0"));
        // One status report only, from the dialog's checks; the late payment does not add another.
        assertEquals(1, device.server.requests("/pay/report-status").size());
        assertFalse(device.heard("cc.fy.userMgr.paySuccess"));
    }

    /** J22: the V-coin top-up page from the user centre; back in the game, the app checks the order. */
    @Test
    @Config(qualifiers = "land")
    public void coinTopUpIsCheckedWhenThePlayerComesBack() throws Exception {
        Device device = new Device();
        // Gives the player 120 V-coins, so the settings page shows "120V币".
        device.server.accounts.get(StandInServer.PLAYER).coin = 120;
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        ZzManager.showFloat();
        ViewGroup content = (ViewGroup) device.game.get().findViewById(android.R.id.content);
        // The floating ball is found by the resource its icon was made from; every child with that
        // icon is clicked.
        int ball = content.getResources().getIdentifier("zz_piao", "mipmap", "com.zz2217.ttfjdz");
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            Drawable icon = child instanceof ImageView ? ((ImageView) child).getDrawable() : null;
            if (icon != null && shadowOf(icon).getCreatedFromResId() == ball) {
                child.performClick();
            }
        }
        // The settings page is a child fragment of the menu fragment and must have its view before
        // its texts are read.
        device.waitUntil("the settings page", 10000, () -> PopMenuLauncher.fragment != null && PopMenuLauncher.fragment.isAdded()
                && centrePage() instanceof SetUpFragment && centrePage().getView() != null);
        device.waitUntil("the coins", 5000, () -> "120V币".equals(text(centrePage().getView(), "zz_tv_coin")));

        String unpaid = openTopUpAndPay(device);
        // Pausing and resuming the game is what starts the check of the top-up order.
        device.game.pause().resume();
        device.waitUntil("the failure", 5000, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Leaves time for all three checks of the unpaid order, which must then number exactly
        // three.
        device.run(2500);
        assertEquals(3, device.server.requests("/pay/order-status").stream().filter(r -> unpaid.equals(r.query("order_id"))).count());
        assertTrue(centrePage() instanceof SetUpFragment);
        // Counts settings loads so far, so a reload after the payment can be told from earlier
        // loads.
        int loads = device.server.requests("/user/setup-state").size();

        String paid = openTopUpAndPay(device);
        device.server.markPaid(paid, "12");
        device.game.pause().resume();
        device.waitUntil("the success", 5000, () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the paid order, the settings reload and show 126, six more than the 120 set.
        device.waitUntil("the settings reloaded", 5000, () -> device.server.requests("/user/setup-state").size() > loads
                && "126V币".equals(text(centrePage().getView(), "zz_tv_coin")));
        // The menu fragment's own coin field shows the number without the suffix.
        assertEquals("126", text(PopMenuLauncher.fragment.getView(), "zz_tv_coin"));

        // Paid by the last of the three checks: only the success is told.
        int toasts = ShadowToast.shownToastCount();
        String late = openTopUpAndPay(device);
        device.game.pause().resume();
        // Waits for two checks of this order, then pays before the third.
        device.waitUntil("two checks", 5000, () -> device.server.requests("/pay/order-status").stream().filter(r -> late.equals(r.query("order_id"))).count() == 2);
        device.run(300);
        device.server.markPaid(late, "12");
        device.waitUntil("the success", 5000, () -> ShadowToast.shownToastCount() > toasts && "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // Leaves time for any further toast; exactly one toast, the success, must have been added.
        device.run(1500);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** The player opens the top-up page from the settings' coin row and pays there; returns the order number. */
    private static String openTopUpAndPay(Device device) throws Exception {
        // Tapping the coin row swaps the centre page for WebPayFragment, which loads
        // ApiConfig.coinTopupUrl.
        centrePage().getView().findViewById(id("zz_ll_coin")).performClick();
        device.waitUntil("the top-up page", 5000, () -> centrePage() instanceof WebPayFragment && centrePage().getView() != null
                && ApiConfig.coinTopupUrl.equals(shadowOf(topUpPage()).getLastLoadedUrl()));
        return payOnTheTopUpPage(topUpPage());
    }

    /** The page the landscape user centre shows. */
    private static Fragment centrePage() {
        // The landscape menu shows its pages in zz_fragment_container of the menu fragment's child
        // manager.
        return PopMenuLauncher.fragment.getChildFragmentManager().findFragmentById(id("zz_fragment_container"));
    }

    private static int id(String name) {
        // Resolves an id by name in the app's resources; getIdentifier gives 0 when the name is
        // unknown.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.zz2217.ttfjdz");
    }

    /**
     * The top-up page as its WebView would fetch it (with the session cookie); the player pays and
     * the page reports its order with the call it makes. Returns the order number.
     */
    private static String payOnTheTopUpPage(WebView page) throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        // Fetched with the WebView's cookie so the server sees the same session as the page would.
        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        // With "\\A" as the delimiter, the Scanner reads the whole response as one token.
        String html = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The lazy groups take the three quoted arguments of the first report call in the page.
        Matcher call = Pattern.compile("PayInfo\\.report\\('(.*?)', '(.*?)', '(.*?)'\\)").matcher(html);
        // The page itself is the failure message, so a missing call shows what was served.
        assertTrue(html, call.find());
        ((WebPayFragment.ReportJsBridge) shadowOf(page).getJavascriptInterface("PayInfo")).report(call.group(1), call.group(2), call.group(3));
        // The first argument of the call is the order number.
        return call.group(1);
    }

    private static WebView topUpPage() {
        // The top-up page's WebView lives in the centre page's view.
        return (WebView) centrePage().getView().findViewById(id("zz_wv_pop"));
    }

    private static String text(View root, String idName) {
        // Casts to TextView, so the id must name a text view.
        return ((TextView) root.findViewById(id(idName))).getText().toString();
    }
}
