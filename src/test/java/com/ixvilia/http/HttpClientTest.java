/*
 * Sends requests through HttpClient.request to a local server route and records which callback
 * methods fire, in the order they fire, into a shared list. It then checks the toasts, dialogs,
 * header and query values that go with each answer. The call helper installs one JSON answer,
 * sends a GET, waits for the first callback and then runs the device a little longer so that later
 * callbacks land too. The first test walks through several envelope codes on one launched Device.
 * The second checks which activity the loading dialog attaches to. The server starts once for the
 * class, and Device.forget runs after each test.
 */
package com.ixvilia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.webkit.WebView;

import com.ixvilia.login.LoginDialog;
import com.zalmezo.utils.SystemUtil;
import com.zz2217.ZzHelpActivity;

import org.cocos2dx.javascript.AndroidBrige;
import org.cocos2dx.javascript.Device;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** How HttpClient turns the server's envelope into callbacks, toasts and the account switch. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Holds entries of the form "kind code message", in firing order. It is cleared at the start
     * of each call and of the transport check, so each assertion sees only the latest request.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Each test sets this before it uses call, because call reads the device's server and game
     * activity.
     */
    private Device device;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void forget() {
        Device.forget();
    }

    /**
     * Returns once at least one callback has fired. The extra 200 ms lets a second callback, such
     * as onError2 after onFailure, be recorded, so the whole list can be compared at once.
     */
    private void call(String answer) throws Exception {
        calls.clear();
        // Each call installs this route again, so the newest answer replaces the one before it.
        device.server.route("/test/envelope", request -> StandInServer.Raw.json(answer));
        RequestParams params = new RequestParams("https://api.sdk.example/test/envelope");
        // This passes false as the fourth argument. The loading test passes true and then finds a
        // dialog showing.
        HttpClient.request(HttpMethod.GET, device.game.get(), params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                calls.add("success " + result);
            }

            @Override
            public void onFailure(String message, int code) {
                calls.add("failure " + code);
            }

            @Override
            public void onError2(String message, int code) {
                calls.add("error " + code + " " + message);
            }
        });
        device.waitUntil("an answer", 5000, () -> !calls.isEmpty());
        device.run(200);
    }

    @Test
    public void envelopeCodes() throws Exception {
        device = new Device();
        device.launch();
        // The token is saved before the first request, which is expected to carry it in its token
        // header.
        SystemUtil.setSharedString("token", "t-1");

        call("{\"code\":200,\"message\":\"\",\"data\":{\"a\":1}}");
        assertEquals("[success {\"a\":1}]", calls.toString());
        StandInServer.Request sent = device.server.last("/test/envelope");
        assertEquals("t-1", sent.header("token"));
        // Only the query values the request carried are asserted here; the test sets none of them
        // itself.
        assertEquals("1001", sent.query("ccgame_id"));
        assertEquals("134", sent.query("vs"));

        int toasts = ShadowToast.shownToastCount();
        // For -500, onFailure fires and then onError2 with the server's message, and the toast
        // count stays the same.
        call("{\"code\":-500,\"message\":\"bad\",\"data\":null}");
        assertEquals("[failure -500, error -500 bad]", calls.toString());
        assertEquals("no toast for -500", toasts, ShadowToast.shownToastCount());

        // For -502 with an empty message, onError2 gets the empty message as it was sent, while
        // the toast shows 数据错误.
        call("{\"code\":-502,\"message\":\"\",\"data\":null}");
        assertEquals("[failure -502, error -502 ]", calls.toString());
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());

        // A body that is not JSON is handled like code -502, and the toast text becomes the
        // message.
        call("<html>502 Bad Gateway</html>");
        assertEquals("[failure -502, error -502 数据错误]", calls.toString());

        call("{\"code\":-401,\"message\":\"请先登录\",\"data\":null}");
        assertEquals("[failure -401, error -401 请先登录]", calls.toString());
        // Besides the two callbacks, -401 opens the login dialog.
        device.waitUntil("the login dialog", 5000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());

        calls.clear();
        // No route answers this path, so the request fails in transport. This callback overrides
        // onError rather than onError2 and expects code -200.
        HttpClient.request(HttpMethod.GET, device.game.get(), new RequestParams("https://api.sdk.example/no/such/path"), false,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onError(String message, int code) {
                        calls.add("error " + code);
                    }
                });
        device.waitUntil("the transport error", 5000, () -> !calls.isEmpty());
        // This uses contains, so entries other than "error -200" may also be in the list.
        assertTrue(calls.toString(), calls.contains("error -200"));
    }

    /** The loading shows over the activity that asks, after the help page that first showed it has closed. */
    @Test
    public void loadingShowsOverTheActivityThatAsks() throws Exception {
        device = new Device();
        device.launch();
        AndroidBrige.login();
        device.waitUntil("the login dialog", 30000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        Device.tap(LoginDialog.instance, "zz_txUserPro");
        device.waitUntil("the help page", 5000, () -> device.started.get(device.started.size() - 1) instanceof ZzHelpActivity);
        Activity help = device.started.get(device.started.size() - 1);
        // While the help page is in front, the newest dialog is built on the help activity.
        assertSame(help, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        WebView page = Device.view(help.getWindow().getDecorView(), "zz_wv_pop");
        device.waitUntil("the page", 5000, () -> shadowOf(page).getLastLoadedUrl() != null);
        // The page finish is signalled by hand before the help activity is closed.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        help.finish();

        // The request passes true, and the dialog checked next must sit on the game activity
        // rather than on the finished help page.
        HttpClient.request(HttpMethod.GET, device.game.get(), new RequestParams("https://api.sdk.example/test/envelope"), true,
                new HttpClient.HttpCallback() {
                });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSame(device.game.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
