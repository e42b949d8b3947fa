/*
 * Central store of the SDK's endpoint addresses, its preference and server keys, and the mutable
 * run-time state that other classes read and write directly through public static fields. Each SDK
 * endpoint is the API base joined to a relative path, and each page address is the H5 base joined
 * the same way, when the class is initialised. Fields such as gameId, userId and the flags start
 * empty or false and hold real values only after other code assigns them, so reading them too
 * early gives the defaults. buildPayUrl is the only method; it turns an order plus the current
 * userId into the H5 pay page address.
 */
package com.ixvilia.widget;

import android.net.Uri;

import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

/**
 * Server addresses, shared keys and the SDK's run-time state (see the comment on each field).
 */
public class ApiConfig {
    /**
     * Both bases end in a slash, so each endpoint below is written as a relative path with no
     * leading slash.
     */
    private static final String API = "https://api.sdk.example/";
    private static final String H5 = "https://h5.platform.example/";

    // ---- SDK server ----
    public static String thirdLoginKeyUrl = API + "config/third-login-key";
    public static String channelReportConfigStatusUrl = API + "config/channel-report-status";
    public static String activityPageUrl = API + "activity/page";
    public static String activityPopupUrl = API + "activity/popup";
    /**
     * Unlike most endpoints this one ends in a slash, so a caller can append a further path
     * segment directly.
     */
    public static String sdkPopStatusUrl = API + "notice/pop-status/";
    public static String noticeUrlApi = API + "notice/url";
    public static String eventReportUrl = API + "report/event";
    public static String buryingPointUrl = API + "report/burying-point";
    /**
     * Ends in a question mark so a query string can be concatenated straight onto it; nothing in
     * this class encodes that query.
     */
    public static String userInfoReportUrl = API + "report/role?";
    public static String logoutUrl = API + "report/status";

    public static String authLoginUrl = API + "auth/login";
    /**
     * The three auth endpoints that end in a slash are built to have a segment appended after
     * them.
     */
    public static String authPhoneUrl = API + "auth/phone/";
    public static String authSmsUrl = API + "auth/sms/";
    public static String authUrl = API + "auth/account/";
    public static String sendSmsUrl = API + "sms/send";
    public static String demoAccountUrl = API + "auth/demo-account";
    public static String loginUrl = API + "auth/session";
    public static String thirdLoginQqUrl = API + "auth/third/qq";
    public static String thirdLoginWxUrl = API + "auth/third/wx";
    public static String phoneClickLoginUrl = API + "auth/phone-click";
    public static String tokenLoginUrl = API + "auth/token-login";
    public static String cookieSyncUrl = API + "auth/cookie-sync";

    public static String adultDetailUrl = API + "user/adult-detail";
    public static String realNameVerifyUrl = API + "user/real-name";
    public static String profileSetupStateUrl = API + "user/setup-state";
    public static String profileUrl = API + "user/profile";
    public static String uploadUrl = API + "upload";
    public static String bindPhoneUrl = API + "user/bind-phone";
    public static String verifyPhoneUrl = API + "user/verify-phone";
    public static String bindThirdUrl = API + "user/bind-third";
    public static String setPasswordUrl = API + "user/set-password";
    public static String modifyPasswordUrl = API + "user/modify-password";
    public static String setPayPasswordUrl = API + "user/set-pay-password";

    public static String sdkGiftItemsUrl = API + "menu/items";
    public static String gameUrl = API + "game/";
    /**
     * Values named Path carry no base and begin with a slash, so they must be appended to text
     * that does not already end in one; joining them straight onto a slash-terminated base such as
     * gameUrl would give a double slash.
     */
    public static String cardGiftListPath = "/card-gift";
    public static String cardGiftCountPath = "/card-gift/count";
    public static String openServerPath = "/open-server";
    public static String vipServiceQqWxPath = "/vip-service";
    public static String userGameUrl = API + "user/game/";
    public static String vipGiftPath = "/vip-gift";
    public static String gameCardUrl = API + "card/";
    public static String gameInfoUrl = API + "game-info";
    public static String gameMoreUrl = API + "game-more";

    public static String momentsUrl = API + "moments";
    public static String momentHintUrl = API + "moments-hint";
    public static String praisePath = "/praise";
    public static String unpraisePath = "/unpraise";
    public static String replyPath = "/reply";

    public static String vipInfoUrl = API + "vip/info";
    public static String vipRewardUrl = API + "vip/reward";
    public static String vipRewardCountUrl = API + "vip/reward-count";
    public static String rebateDayListUrl = API + "vip/rebate";
    public static String redBagOpenUrl = API + "vip/red-bag";

    public static String paymentOrderStatusUrl = API + "pay/order-status";
    public static String paymentReportStatusUrl = API + "pay/report-status";

    public static String welfareActivityUrl = API + "welfare/activity";
    public static String welfareStatusUrl = API + "welfare/status";
    public static String welfareReceiveUrl = API + "welfare/receive";

    // ---- H5 pages ----
    public static String h5Url = H5;
    /**
     * The caller concatenates the token after the equals sign, so any encoding the token needs
     * must be done before joining.
     */
    public static String autoLoginUrl = H5 + "uc/auto-login?token=";
    public static String realnameAuthUrl = H5 + "uc/realname";
    public static String moreGameUrl = H5 + "uc/more-game";
    public static String ucServiceUrl = H5 + "uc/service";
    public static String giftH5Url = H5 + "uc/gift/";
    public static String coinTopupUrl = H5 + "pay/coin";
    /**
     * Private, so this address is reachable only through buildPayUrl, which adds the order
     * parameters.
     */
    private static String payUrl = H5 + "pay/order";

    // ---- keys shared with the server and the preferences ----
    public static final String registerKey = "register";
    public static final String realNameKey = "real_name";
    public static final String idCardKey = "id_card";
    public static final String fieldSeparator = ",";
    public static final String secondSeparator = ";";
    /**
     * Ends with an underscore, so it serves as a prefix that a suffix is appended to, not as a
     * whole key.
     */
    public static final String leftMenuKey = "leftMenu_";
    public static final String activityBackKey = "zz_activity_back";
    public static final String webBackKey = "zz_web_back";
    public static final String signKey = "sdk_sign_key";

    // ---- meta-data and channel ----
    public static String gameId = "";
    /**
     * These start as empty strings rather than null, so concatenating or sending them before they
     * are filled yields an empty value instead of the text null.
     */
    public static String serverId = "";
    public static String appKey = "";
    public static String channelId = "";
    /** Meta-data INFOKEY: the sign key. */
    public static String infoKey = "";
    /** Meta-data UKEY: the Umeng app key. */
    public static String umengAppKey = "";
    /** Meta-data TTAPPID; "1" means off. */
    public static String toutiaoAppId = "1";
    /** Meta-data KSAPPID; "1" means off. */
    public static String kuaishouAppId = "1";
    /** The channel entry's first part, sent as the oaid parameter. */
    public static String packageName = "";
    /** The device OAID, and the exit ad's image. */
    public static String oaid = "";

    // ---- session ----
    public static User currentUser;
    /** The current user id. */
    public static String userId = "";
    /** The real-name age. */
    public static int realAge;
    public static AgeLimit loginListener;
    /** Server switch config_sw: shows the trial button. */
    public static boolean sdkInitialized;
    /** Server switch config_trackingio_report. */
    public static boolean trackingReportEnabled;
    /** The welcome wait is over. */
    public static boolean isWelcomeDone;
    /** The welcome ad is not shown yet. */
    public static boolean isFirstWelcome;
    /** The SDK start-up is done. */
    public static boolean isStartupDone;
    /**
     * Plain static flags defaulting to false; nothing in this class sets or reads them.
     */
    public static boolean isPaying;
    public static boolean isFloatVisible;
    /** Shows the loading dialog on the community's first load. */
    public static boolean showCommunityLoading = true;
    /** Landscape. */
    public static boolean isLandscape;
    /** The user-centre panel width in px. */
    public static int panelWidth;

    // ---- ads and web ----
    /** Welcome ad image. */
    public static String welcomeAdImageUrl = "";
    /** Welcome ad position, "1" or "2". */
    public static String welcomeAdPosition = "";
    /** Welcome ad link. */
    public static String welcomeAdLinkUrl = "";
    /** Exit ad link. */
    public static String exitAdLinkUrl = "";
    /** WebView cookie of the user-centre pages. */
    public static String sessionCookie = "";
    /** WebView cookie of the notice page. */
    public static String webCookie = "";

    /** The H5 pay page of an order. */
    public static String buildPayUrl(Order order, String gameId, String payKey) {
        // Uri.Builder percent-encodes every value, so spaces or Chinese role names survive intact.
        // Goods id, price and amount pass through String.valueOf, so a numeric 12 is sent as
        // goods_id=12. A null sid, role id or role name becomes an empty parameter through
        // toSafeString, while order itself must not be null. userId is read from the static
        // session field at call time, so calling this before login sends an empty user_id.
        return Uri.parse(payUrl).buildUpon()
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("pay_key", payKey)
                .appendQueryParameter("order_no", order.getOrderNo())
                .appendQueryParameter("goods_id", String.valueOf(order.getGoodsId()))
                .appendQueryParameter("price", String.valueOf(order.getPrice()))
                .appendQueryParameter("amount", String.valueOf(order.getAmount()))
                .appendQueryParameter("sid", CommonUtils.toSafeString(order.getSid()))
                .appendQueryParameter("role_id", CommonUtils.toSafeString(order.getRoleId()))
                .appendQueryParameter("role_name", CommonUtils.toSafeString(order.getRoleName()))
                .appendQueryParameter("user_id", userId)
                .build().toString();
    }
}
