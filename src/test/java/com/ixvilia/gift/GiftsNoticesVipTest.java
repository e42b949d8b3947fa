/*
 * Drives the SDK's user-centre pages under Robolectric as a player would. Each test seeds
 * StandInServer's accounts, gifts, notices or rebates, opens the user centre through the float
 * ball, and taps into one page. The Device helper runs the looper, waits on conditions with a
 * timeout and finds views by resource name. The private helpers below pick the centre dialog for
 * the current orientation and the fragment it hosts. Assertions check rendered texts, the requests
 * the server recorded, clipboard contents, started intents and the account's coin balance after
 * claims.
 */
package com.ixvilia.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.ZzManager;
import com.ixvilia.dialog.CopyCodeDialog;
import com.ixvilia.dialog.RedBagDialog;
import com.ixvilia.floatmenu.NameDialogLauncher;
import com.ixvilia.floatmenu.PopMenuLauncher;
import com.ixvilia.moregame.MoreGameFragment;
import com.ixvilia.notice.NoticeFragment;
import com.ixvilia.support.WebFragment;
import com.ixvilia.svip.SvipFragment;
import com.ixvilia.vip.VipFragment;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.RefreshListView;

import org.cocos2dx.javascript.Device;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import standin.StandInServer;

/** J40-J44: gifts, notices, SVIP service, VIP and more games, each opened from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class GiftsNoticesVipTest {
    /**
     * Set by device() and openUserCentre. JUnit builds a new instance for each test, so this
     * starts null every time, and openUserCentre only creates a Device when the test has not
     * already made one to seed the server.
     */
    private Device device;
    /**
     * The account the tests check afterwards, such as the user id in gift-code keys and the coin
     * balance after VIP claims.
     */
    private StandInServer.Account player;

    /**
     * One server serves the whole class; per-test data goes onto device.server after a new Device
     * is made.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void forget() {
        // Clears Device's static state so the next test starts with no shown dialog or remembered
        // game.
        Device.forget();
    }

    @Test
    @Config(qualifiers = "land")
    public void giftsOpenServerTableCodeGroupAndWechat() throws Exception {
        openUserCentre();
        // Adds a third gift whose button opens the QR dialog; the two gifts the server already
        // holds make up the three rows the wait below expects.
        device.server.gifts.add(StandInServer.gift(503, "公众号礼包", "关注公众号领取", 1, ""));
        View page = openPage(centre().getView(), "zz_ll_gift_bag", GiftFragment.class);
        ListView gifts = Device.view(page, "zz_lv_gift");
        device.waitUntil("the gifts", 5000, () -> gifts.getChildCount() == 3);
        List<String> texts = Device.texts(page);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("今天", "2服", "3服", "新手礼包", "加群")));

        // Row 0 is gift 501, so the issued code is stored under "501|" plus the player's user id,
        // and the dialog must show that same code.
        tap(gifts.getChildAt(0), "zz_tv_gift_btn");
        device.waitUntil("the gift code", 5000, () -> Device.shownDialog() instanceof CopyCodeDialog);
        String code = device.server.giftCodes.get("501|" + player.userId);
        assertEquals(code, ((TextView) Device.view(Device.shownDialog(), "zz_tv_copy_code")).getText().toString());
        // Tapping copy must put exactly the shown code on the clipboard.
        Device.tap(Device.shownDialog(), "zz_btn_copy");
        assertEquals(code, clipboard());

        // Row 1 is the join-group gift: the tap shows no dialog but starts an activity whose data
        // is the group URI carrying the group number.
        tap(gifts.getChildAt(1), "zz_tv_gift_btn");
        assertEquals("mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin=123456789",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        tap(gifts.getChildAt(2), "zz_tv_gift_btn");
        device.waitUntil("the WeChat QR code", 5000, () -> Device.shownDialog() instanceof WechatGiftDialog);
        // A long press on the QR image copies the account name shown with it to the clipboard.
        Device.view(Device.shownDialog(), "zz_img_qr_code").performLongClick();
        assertEquals("game2217", clipboard());
    }

    @Test
    @Config(qualifiers = "land")
    public void noticesTwoTabsPagingAndOpenOne() throws Exception {
        // device() must come first so the notices go into this test's server before the game
        // launches; 21 items fill a first page of 20 and leave one more for page two.
        List<Object> news = device().server.notices.get(StandInServer.GAME_ID);
        for (int i = 0; i < 21; i++) {
            news.add(StandInServer.notice(String.valueOf(400 + i), "资讯", "版本更新说明" + i, "2026-10-01"));
        }
        openUserCentre();
        View page = openPage(centre().getView(), "zz_ll_consulting", NoticeFragment.class);
        ViewPager pager = Device.view(page, "zz_viewpager");
        device.waitUntil("both tabs", 5000, () -> pager.getChildCount() == 2);
        RefreshListView gameNews = Device.view(pager.getChildAt(0), "zz_lv_zixun");
        RefreshListView announcements = Device.view(pager.getChildAt(1), "zz_lv_zixun");
        // Each adapter holds two rows beyond the notices, so 20 + 2 is a full first page of game
        // news and 3 + 2 is the three announcements.
        device.waitUntil("the first pages", 5000, () -> gameNews.getAdapter().getCount() >= 20 + 2
                && announcements.getAdapter().getCount() == 3 + 2);

        // the player scrolls to the last notice
        gameNews.setSelection(gameNews.getAdapter().getCount() - 2);
        // Reaching the second-last row loads page 2, which brings the count to 22 + 2 rows and
        // sends the request with page parameter "2".
        device.waitUntil("the second page", 5000, () -> gameNews.getAdapter().getCount() == 22 + 2);
        assertEquals("2", device.server.last("/game-info").query("page"));
        // Position 22 is expected to hold the notice numbered 20, the last one added, with its
        // category in brackets before the title.
        assertEquals("【资讯】 版本更新说明20", ((TextView) gameNews.getAdapter().getView(22, null, gameNews)
                .findViewById(id("zz_tv_title"))).getText().toString());

        // Tapping the second tab label switches the pager; the item click on row 1 then opens
        // notice 101 in the web page, with its URL and title as arguments.
        tap(page, "zz_text2");
        device.waitUntil("the announcements tab", 5000, () -> pager.getCurrentItem() == 1);
        announcements.performItemClick(announcements.getChildAt(1), 1, 0);
        device.waitUntil("the notice's page", 5000, () -> page() instanceof WebFragment);
        assertEquals("https://h5.platform.example/notice/101", page().getArguments().getString("url"));
        assertEquals("平台维护公告", page().getArguments().getString("title"));
    }

    @Test
    @Config(qualifiers = "land")
    public void svipGiftsByTotalRechargeAndContactService() throws Exception {
        // 1200 is above the 1000 step, so the first packet and the service contacts are open; the
        // 999 test below checks that they stay closed.
        device().server.accounts.get(StandInServer.PLAYER).totalPay = 1200;
        openUserCentre();
        ListView menu = Device.view(centre().getView(), "zz_lv_pop_menu");
        View page = openRow(menu, "专属客服", SvipFragment.class);
        ListView packets = Device.view(page, "zz_lv_svip_packet");
        device.waitUntil("the SVIP gifts", 5000, () -> packets.getChildCount() == 2);
        assertEquals("累计充值1000元", ((TextView) Device.view(packets.getChildAt(0), "zz_tv_packet_name")).getText().toString());
        // The second packet lists its 5000 step with its rewards, which 1200 paid does not reach.
        assertTrue(Device.texts(packets.getChildAt(1)).containsAll(java.util.Arrays.asList("累计充值5000元", "2000", "钻石", "神兽碎片")));

        // The contacts come from a separate request; the extra 300 ms lets its reply reach the
        // page before the receive button is tapped, so the dialog shows the service code.
        device.waitUntil("the contacts", 5000, () -> device.server.last("/game/1001/vip-service") != null);
        device.run(300);
        tap(packets.getChildAt(0), "zz_btn_receive");
        device.waitUntil("the WeChat service", 5000, () -> Device.shownDialog() instanceof CopyCodeDialog);
        assertEquals("svip2217", ((TextView) Device.view(Device.shownDialog(), "zz_tv_copy_code")).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void svipServiceIsClosedBelowAThousand() throws Exception {
        device().server.accounts.get(StandInServer.PLAYER).totalPay = 999;
        openUserCentre();
        View page = openRow(Device.view(centre().getView(), "zz_lv_pop_menu"), "专属客服", SvipFragment.class);
        ListView packets = Device.view(page, "zz_lv_svip_packet");
        device.waitUntil("the SVIP gifts", 5000, () -> packets.getChildCount() == 2);
        // With 999 paid, both the contact button and the first packet's receive button are
        // disabled.
        assertFalse(Device.view(page, "zz_btn_qq_friend").isEnabled());
        assertFalse(Device.view(packets.getChildAt(0), "zz_btn_receive").isEnabled());
    }

    @Test
    public void vipLevelsClaimAnAwardOnceAndOpenTheRebatePacket() throws Exception {
        player = device().server.accounts.get(StandInServer.PLAYER);
        // This is VIP6 with 1200 paid; the tip must say 800 more reaches VIP7, that is 1200 + 800
        // = 2000.
        player.vipLevel = 6;
        player.totalPay = 1200;
        // A rebate dated today for 300, which the red packet later turns into 180 coins.
        device.server.addRebate(player, LocalDate.now().toString(), 300);
        openUserCentre();
        device.waitUntil("the user centre page", 5000, () -> page() != null && page().getView() != null);
        // This test runs in the default orientation, so centre() resolves to the
        // NameDialogLauncher fragment, and the menu row is found by its text.
        device.waitUntil("the menu", 5000, () -> find(Device.view(page().getView(), "zz_lv_item1"), "VIP专属") != null);
        View row = find(Device.view(page().getView(), "zz_lv_item1"), "VIP专属");
        // The matched text view has no listener of its own, so the loop climbs parents until it
        // reaches the clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        device.waitUntil("the VIP page", 5000, () -> page() instanceof VipFragment && page().getView() != null);
        View page = page().getView();
        ViewGroup strip = Device.view(page, "zz_mRadioGroup");
        // The strip holds eleven level tabs plus two other children, one of them in front, so
        // level n is child n + 1: child 5 is VIP4 and child 1 is the first level.
        device.waitUntil("the level strip", 5000, () -> strip.getChildCount() == 11 + 2);
        assertEquals("VIP6", text(page, "zz_tv_vip_grade"));
        assertEquals("再充值800元可成为VIP7", text(page, "zz_tv_tips"));
        // Checked together with the next line, because a zero panel width would also give 0 / 3 =
        // 0 here.
        assertEquals(ApiConfig.panelWidth / 3, strip.getChildAt(1).getLayoutParams().width);
        assertTrue(ApiConfig.panelWidth > 0);

        strip.getChildAt(4 + 1).performClick();
        ViewPager privileges = Device.view(page, "zz_vp");
        device.waitUntil("the VIP4 page", 5000, () -> privileges.getCurrentItem() == 4);
        // Claiming the VIP4 award adds 400 coins to the account, and the button then reads as
        // claimed.
        tap(levelPage(privileges, 4), "zz_btn_grade");
        device.waitUntil("the award", 5000, () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(400, player.coin);
        device.waitUntil("the claimed award", 5000, () -> "已领取".equals(text(levelPage(privileges, 4), "zz_btn_grade")));
        // A second tap on a claimed award must send no request: /vip/reward is recorded once and
        // the balance stays at 400.
        tap(levelPage(privileges, 4), "zz_btn_grade");
        device.run(500);
        assertEquals("a claimed award is not asked for again", 1, device.server.requests("/vip/reward").size());
        assertEquals(400, player.coin);

        ImageView redPacket = Device.view(page, "zz_img_right");
        device.waitUntil("the rebate red packet", 5000, () -> redPacket.isShown());
        // Opening the packet credits 180 coins for the 300 recharged today, so the balance goes
        // from 400 to 580; with no rebate left, the icon then turns invisible.
        redPacket.performClick();
        device.waitUntil("the packet", 5000, () -> Device.shownDialog() instanceof RedBagDialog);
        Dialog packet = Device.shownDialog();
        Device.tap(packet, "zz_btn_redbag_open");
        // zz_ll_2 is the packet's opened layout; its texts are read through the dialog's decor
        // view.
        device.waitUntil("the opened packet", 5000, () -> Device.view(packet, "zz_ll_2").isShown());
        assertEquals("今日累计充值：300元", text(packet.getWindow().getDecorView(), "zz_tv_today_recharge"));
        assertEquals("获得180V币", text(packet.getWindow().getDecorView(), "zz_tv_redbag_num"));
        assertEquals(400 + 180, player.coin);
        device.waitUntil("no packet left", 5000, () -> redPacket.getVisibility() == View.INVISIBLE);
    }

    @Test
    @Config(qualifiers = "land")
    public void moreGamesOpenAGame() throws Exception {
        openUserCentre();
        View page = openRow(Device.view(centre().getView(), "zz_lv_pop_menu"), "更多游戏", MoreGameFragment.class);
        ListView recommended = Device.view(page, "zz_lv_recommend_games");
        device.waitUntil("the games", 5000, () -> recommended.getChildCount() == 2);
        assertTrue(Device.texts(page).containsAll(java.util.Arrays.asList("仙侠传奇", "三国霸业", "星际远征", "萌宠消消乐")));
        tap(recommended.getChildAt(0), "zz_tv_game_enter");
        // The first recommended game opens as a view intent on its page URL.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://h5.platform.example/game/xianxia", opened.getDataString());
    }

    // ---- the player's part ----

    private Device device() {
        // Replaces the field with a fresh Device on every call, so a test calls it once, before
        // seeding the server.
        device = new Device();
        return device;
    }

    /** Launches the game, logs the player in, shows the float ball as the game does and taps it. */
    private void openUserCentre() throws Exception {
        // Tests that seeded the server already hold a Device, and creating another here would drop
        // that data.
        if (device == null) {
            device();
        }
        player = device.server.accounts.get(StandInServer.PLAYER);
        device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        // Shows the float ball as the game would after login; ball() finds it by its icon.
        ZzManager.showFloat();
        device.waitUntil("the float ball", 5000, () -> ball() != null && ball().isShown());
        ball().performClick();
        // The centre opens as a dialog fragment; ten seconds allows for the login reply and the
        // first page to load.
        device.waitUntil("the user centre", 10000, () -> centre() != null && centre().getDialog() != null
                && centre().getDialog().isShowing());
    }

    /** The player taps the view idName of root and waits for the page it opens. */
    private View openPage(View root, String idName, Class<? extends Fragment> opens) throws Exception {
        // Waits for the centre's first page so that the tapped view belongs to a page that is
        // already laid out.
        device.waitUntil("the page", 5000, () -> page() != null && page().getView() != null);
        tap(root, idName);
        device.waitUntil(opens.getSimpleName(), 5000, () -> opens.isInstance(page()) && page().getView() != null);
        return page().getView();
    }

    /** The player taps the row of the landscape menu that shows title and waits for its page. */
    private View openRow(ListView menu, String title, Class<? extends Fragment> opens) throws Exception {
        device.waitUntil("the menu rows", 5000, () -> find(menu, title) != null);
        // Clicks every row whose texts contain the title, passing its position as both position
        // and id; one matching row is expected.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (Device.texts(menu.getChildAt(i)).contains(title)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        device.waitUntil(opens.getSimpleName(), 5000, () -> opens.isInstance(page()) && page().getView() != null);
        return page().getView();
    }

    /** The user centre of the screen's orientation. */
    private static DialogFragment centre() {
        // Landscape uses the pop menu and portrait uses the name dialog; each launcher keeps its
        // current fragment in a static field.
        return ApiConfig.isLandscape ? PopMenuLauncher.fragment : NameDialogLauncher.fragment;
    }

    /** The page the user centre shows. */
    private static Fragment page() {
        // The hosted page is the fragment in the centre's container, as held by its child manager;
        // it is null before the first page is added.
        return centre().getChildFragmentManager().findFragmentById(id("zz_fragment_container"));
    }

    /** The float ball: the view of the game's content that shows the ball's icon. */
    private View ball() {
        // The ball is an ImageView added directly to the game activity's content view. It is told
        // apart by the drawable Robolectric records as made from the zz_piao mipmap.
        ViewGroup content = (ViewGroup) device.game.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == resource("zz_piao", "mipmap")) {
                return child;
            }
        }
        return null;
    }

    /** The privileges page of that VIP level. */
    private static View levelPage(ViewPager pager, int level) {
        // ViewPager keeps only nearby pages as children, so the level must be the current item or
        // next to it, or this throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Device.texts(pager.getChildAt(i)).contains("专属特权 · VIP" + level)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of VIP" + level);
    }

    /** The view under root that shows text, or null. */
    private static View find(View root, String text) {
        // Searches depth first: a TextView whose whole text equals the given text matches,
        // otherwise children are searched in order and the first hit wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so it fails if nothing has been copied yet.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static int id(String name) {
        return resource(name, "id");
    }

    private static int resource(String name, String type) {
        // Names are looked up in the game's package, so ids and drawables resolve to the game's
        // resources.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, "com.zz2217.ttfjdz");
    }

    private static String text(View root, String idName) {
        return ((TextView) Device.view(root, idName)).getText().toString();
    }

    private static void tap(View root, String idName) {
        View view = Device.view(root, idName);
        // Asserting that the view is shown first keeps a tap on a hidden view from passing as
        // something the player could do.
        assertTrue(idName + " is shown", view.isShown());
        view.performClick();
    }

    /** A failed group-number request says so, and the next tap asks again. */
    @Test
    @Config(qualifiers = "land")
    public void giftGroupNumberRequestThatFailsSaysSo() throws Exception {
        openUserCentre();
        View page = openPage(centre().getView(), "zz_ll_gift_bag", GiftFragment.class);
        ListView gifts = Device.view(page, "zz_lv_gift");
        device.waitUntil("the gifts", 5000, () -> gifts.getChildCount() == 2);
        // The server fails requests matching "/card/", so the first tap must show the
        // network-error toast and the second tap must fetch again and show the code dialog.
        device.server.fail = "/card/";
        tap(gifts.getChildAt(0), "zz_tv_gift_btn");
        device.waitUntil("the failure", 5000, () -> "请求失败，请检查网络连接是否正常！".equals(ShadowToast.getTextOfLatestToast()));
        tap(gifts.getChildAt(0), "zz_tv_gift_btn");
        device.waitUntil("the gift code", 5000, () -> Device.shownDialog() instanceof CopyCodeDialog);
    }

    /** A failed refresh keeps the notices shown; a failed next page is asked for again, not skipped. */
    @Test
    @Config(qualifiers = "land")
    public void noticesThatFailToLoadAreNotLost() throws Exception {
        List<Object> news = device().server.notices.get(StandInServer.GAME_ID);
        for (int i = 0; i < 21; i++) {
            news.add(StandInServer.notice(String.valueOf(400 + i), "资讯", "版本更新说明" + i, "2026-10-01"));
        }
        openUserCentre();
        View page = openPage(centre().getView(), "zz_ll_consulting", NoticeFragment.class);
        ViewPager pager = Device.view(page, "zz_viewpager");
        device.waitUntil("both tabs", 5000, () -> pager.getChildCount() == 2);
        RefreshListView gameNews = Device.view(pager.getChildAt(0), "zz_lv_zixun");
        RefreshListView announcements = Device.view(pager.getChildAt(1), "zz_lv_zixun");
        device.waitUntil("the first pages", 5000, () -> gameNews.getAdapter().getCount() >= 20 + 2
                && announcements.getAdapter().getCount() == 3 + 2);
        // The row count after the first page, which neither failure below may change.
        int count = gameNews.getAdapter().getCount();

        device.server.fail = "/game-info";
        long t = android.os.SystemClock.uptimeMillis();
        // Sends a pull-down from y=10 to y=410 in 50-pixel moves (60, 110 … 410) over 500 ms,
        // which is meant to trigger the list's refresh.
        gameNews.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 410; y += 50) {
            gameNews.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        gameNews.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 410, 0));
        // The wait relies on the server clearing fail once it has failed a request; after the
        // failed refresh, the count must be unchanged.
        device.waitUntil("the failed refresh", 5000, () -> device.server.fail == null);
        device.run(500);
        assertEquals(count, gameNews.getAdapter().getCount());

        device.server.fail = "/game-info";
        gameNews.setSelection(count - 2);
        device.waitUntil("the failed next page", 5000, () -> device.server.fail == null);
        device.run(500);
        // Scrolling to the top and back to the end must ask for page 2 again after the failed
        // load, rather than skipping ahead.
        gameNews.setSelection(0);
        device.run(200);
        gameNews.setSelection(count - 2);
        device.waitUntil("the next page", 5000, () -> gameNews.getAdapter().getCount() == 22 + 2);
        assertEquals("2", device.server.last("/game-info").query("page"));
    }

    /** SVIP service with WeChat only: the contact shows the WeChat number. */
    @Test
    @Config(qualifiers = "land")
    public void svipServiceWithWechatOnly() throws Exception {
        device().server.accounts.get(StandInServer.PLAYER).totalPay = 1200;
        // With serviceQq null, the contact button must open the copy dialog showing the service's
        // WeChat number.
        device.server.serviceQq = null;
        openUserCentre();
        View page = openRow(Device.view(centre().getView(), "zz_lv_pop_menu"), "专属客服", SvipFragment.class);
        device.waitUntil("the contacts", 5000, () -> device.server.last("/game/1001/vip-service") != null);
        device.run(300);
        tap(page, "zz_btn_qq_friend");
        device.waitUntil("the WeChat service", 5000, () -> Device.shownDialog() instanceof CopyCodeDialog);
        assertEquals("svip2217", ((TextView) Device.view(Device.shownDialog(), "zz_tv_copy_code")).getText().toString());
    }

    /**
     * The rebate packet's button is gone while the rebates reload after a packet is opened, and the
     * button's timer ends with the VIP page (also after a second packet restarted it).
     */
    @Test
    public void vipRebateButtonAndTimerEndWithThePage() throws Exception {
        player = device().server.accounts.get(StandInServer.PLAYER);
        player.vipLevel = 6;
        player.totalPay = 1200;
        // Two rebates for today, so after the first packet is opened another one remains to be
        // shown once the rebates reload.
        device.server.addRebate(player, LocalDate.now().toString(), 100);
        device.server.addRebate(player, LocalDate.now().toString(), 300);
        openUserCentre();
        device.waitUntil("the menu", 5000, () -> page() != null && page().getView() != null
                && find(Device.view(page().getView(), "zz_lv_item1"), "VIP专属") != null);
        View row = find(Device.view(page().getView(), "zz_lv_item1"), "VIP专属");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        device.waitUntil("the VIP page", 5000, () -> page() instanceof VipFragment && page().getView() != null);
        View page = page().getView();
        ImageView redPacket = Device.view(page, "zz_img_right");
        device.waitUntil("the rebate red packet", 5000, () -> redPacket.isShown());
        redPacket.performClick();
        device.waitUntil("the packet", 5000, () -> Device.shownDialog() instanceof RedBagDialog);
        Dialog packet = Device.shownDialog();
        Device.tap(packet, "zz_btn_redbag_open");
        device.waitUntil("the opened packet", 5000, () -> Device.view(packet, "zz_ll_2").isShown());
        // Between opening a packet and the reload finishing, the icon must be hidden so it cannot
        // be tapped twice.
        assertFalse("no packet to tap while the rebates reload", redPacket.isShown());
        Device.tap(packet, "zz_btn_redbag_ok");
        device.waitUntil("the second packet", 5000, () -> redPacket.isShown());

        tap(page, "zz_img_back");
        device.waitUntil("the page left", 5000, () -> !(page() instanceof VipFragment));
        // Hides the icon by hand after leaving the page, then lets 5500 ms pass; any timer tick
        // that still touched the view would change its visibility.
        redPacket.setVisibility(View.GONE);
        device.run(5500);
        assertEquals("no timer tick reaches the left page", View.GONE, redPacket.getVisibility());
    }
}
