package com.ixvilia.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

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
        StandInServer.start();
    }

    @After
    public void forget() {
        Device.forget();
    }

    /** The game's pay call: one item of 6 yuan, the game's order number cpOrderId. */
    private static void pay(String cpOrderId) {
        AndroidBrige.pay("role01", "60钻石", "s1", "60钻石", "o1", cpOrderId, "custom", "1", "1", "6");
    }

    private static PayDialog payDialog(Device device) {
        for (Fragment fragment : device.game.get().getFragmentManager().getFragments()) {
            if (fragment instanceof PayDialog) {
                return (PayDialog) fragment;
            }
        }
        return null;
    }

    /** Waits for the PayDialog to load the pay page of the order; returns its WebView. */
    private static WebView payPage(Device device, String orderNo) throws Exception {
        device.waitUntil("the pay page of " + orderNo, 10000, () -> {
            PayDialog dialog = payDialog(device);
            return dialog != null && dialog.webView != null
                    && orderNo.equals(Uri.parse(String.valueOf(shadowOf(dialog.webView).getLastLoadedUrl())).getQueryParameter("order_no"));
        });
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
        device.waitUntil("the age check", 5000, () -> ApiConfig.loginListener != null);

        pay("cp-1001");
        WebView page = payPage(device, "cp-1001");
        String url = shadowOf(page).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        assertEquals("1001", uri.getQueryParameter("game_id"));
        assertEquals("paykey", uri.getQueryParameter("pay_key"));
        assertEquals("600", uri.getQueryParameter("price"));
        assertEquals("role01", uri.getQueryParameter("role_id"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains(StandInServer.SESSION_COOKIE + "=" + AccountStore.getToken()));

        pageCallsBack(page);
        device.waitUntil("the status report query", 10000, () -> device.server.last("/pay/report-status") != null);
        device.run(500);
        assertEquals(3, device.server.requests("/pay/order-status").size());
        assertFalse("unpaid", device.heard("cc.fy.userMgr.paySuccess"));

        pay("cp-1002");
        page = payPage(device, "cp-1002");
        device.server.markPaid("cp-1002", "12");
        pageCallsBack(page);
        device.waitUntil("the game to hear of the payment", 10000, () -> device.heard("cc.fy.userMgr.paySuccess(true)"));
        device.waitUntil("the pay event", 5000, () -> device.server.last("/report/event").query("event_type").equals("3"));
        assertEquals("600", device.server.last("/report/event").query("pay"));
        assertEquals("cp-1002", device.server.last("/pay/report-status").query("order_id"));
        assertEquals(2, device.server.requests("/report/burying-point").stream().filter(r -> "__order__".equals(r.query("type"))).count());
    }

    @Test
    public void minorsAreRefusedThePayPage() throws Exception {
        Device device = new Device();
        StandInServer.Account minor = device.server.addAccount("minor01", "pass5678", "小玩家");
        minor.realName = "李四";
        minor.idCard = StandInServer.idNumber(LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE));
        device.launch();
        device.logIn("minor01", "pass5678");
        device.waitUntil("the age", 5000, () -> ApiConfig.loginType == minor.age());

        pay("cp-2001");
        device.waitUntil("the refusal", 5000, () -> "未成年人禁止充值！".equals(ShadowToast.getTextOfLatestToast()));
        device.run(500);
        assertNull(payDialog(device));
    }

    @Test
    public void aPaymentTheDialogMissedIsReportedWhenTheBillingHasIt() throws Exception {
        Device device = new Device();
        device.server.trackingReportSwitch = true;
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        device.waitUntil("the tracking switch", 5000, () -> ApiConfig.isRealNameRequired);

        pay("cp-3001");
        pageCallsBack(payPage(device, "cp-3001"));
        device.waitUntil("three status checks", 10000, () -> device.server.requests("/pay/order-status").size() == 3);
        device.run(300);
        device.server.markPaid("cp-3001", "12");
        device.waitUntil("the tracking pay report", 10000,
                () -> Tracking.events.contains("payment orderNo=cp-3001 payType=wechatPay currency=CNY amount=6.0"));
        assertEquals(1, device.server.requests("/pay/report-status").size());
        assertFalse(device.heard("cc.fy.userMgr.paySuccess"));
    }
}
