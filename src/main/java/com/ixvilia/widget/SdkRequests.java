/*
 * Static helpers that send the SDK's HTTP requests, either through the HttpClient wrapper or
 * straight through xUtils x.http(), and write the replies into shared static state (ApiConfig,
 * Tips, SetUpInfo, GiftInfo, LeftDialogInfo, QqLogin, WeChatLogin) or into dialogs. init has to
 * run first, because it calls x.Ext.init and fills ApiConfig.serverId, which the install, usage
 * and login requests send as pid. A successful performLogin fans out into refreshTips,
 * loadSetUpInfo, both gift loaders and showBannerDialog, and on fast login into fetchUserProfile,
 * which installs an AgeLimit as the login listener. Callers can chain follow-up work through a
 * Task passed as nextTask, which runs only on success. Most error callbacks are empty, so a failed
 * request simply leaves the shared state as it was.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalmezo.utils.SystemUtil;
import com.zz2217.ZzWelcomeActivity;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.ZzDelegate;
import com.ixvilia.TimedActivity.TimedActivityController;
import com.ixvilia.TimedActivity.TimedWelfareManager;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.Tips;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.dialog.ImageDialog;
import com.ixvilia.dialog.NoticeDialog;
import com.ixvilia.account.SetUpFragment;
import com.ixvilia.login.AccountStore;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.QqLogin;
import com.ixvilia.login.TrialDialog;
import com.ixvilia.login.WeChatLogin;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.online.UpdateManager;
import com.ixvilia.core.PayFlow;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * SDK请求工具
 */
public class SdkRequests {

    /**
     * Counts version checks in init that failed or came back empty. Once it exceeds 1, init
     * returns before sending the request. Nothing in this class resets it, so after two failures
     * every later init call in the same process skips the version check.
     */
    private static int retryCount = 0;

    /**
     * Fire-and-forget POST of a tracking type together with the game id, app key and channel id.
     * It needs SdkManager.appContext to be set, and it ignores the outcome either way.
     */
    public static void reportAction(String type) {
        RequestParams params = new RequestParams(ApiConfig.buryingPointUrl);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("game_id", ApiConfig.gameId);
        params.addQueryStringParameter("cid", ApiConfig.appKey);
        params.addQueryStringParameter("ccid",ApiConfig.channelId);
        HttpClient.request(HttpMethod.POST, SdkManager.appContext, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {

            }

            @Override
            public void onError2(String error, int code) {
            }
        });
    }

    /**
     * Parses the reply as a LeftDialogInfo list and stores it globally, then runs nextTask. On
     * error nextTask never runs, so work chained on it is dropped without notice.
     */
    public static void loadGiftInfo(Context context, final Task nextTask) {
        String url = ApiConfig.sdkGiftItemsUrl + "?game_id=" + ApiConfig.gameId;
        RequestParams params = new RequestParams(url);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                List<LeftDialogInfo> infos = JsonUtil.fromJsonArray(result, LeftDialogInfo.class);
                LeftDialogInfo.setLeftInfos(infos);
                if (nextTask != null)
                    nextTask.execute();
            }

            @Override
            public void onError2(String error, int code) {
            }
        });
    }

    /**
     * Applies the age gate for a user. An age of 0 goes back to the login dialog. An age under
     * AgeLimit.minAdultAge starts an asynchronous workday check, and the profile is stored after
     * that whatever the age. For example, age 16 against a higher limit starts the check and still
     * builds AgeLimit(16, …), which becomes ApiConfig.loginListener.
     */
    public static void fetchUserProfile(final String userId, final BaseCallBack callback) {
        RequestParams params = new RequestParams(ApiConfig.adultDetailUrl);
        params.addBodyParameter("user_id", userId);
        HttpClient.request(HttpMethod.GET, SdkManager.currentActivity, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Age 0 reopens the login dialog with the same callback and returns before
                    // anything is stored or any listener is set.
                    if (json.getInt("age") == 0) {
                        AccountStore.showLoginDialog(callback);
                        return;
                    }
                    if (json.getInt("age") < AgeLimit.minAdultAge) {
                        // WorkdayChecker answers asynchronously, so the storing steps below run
                        // without waiting for it. Message 265 is posted only when the answer is
                        // "not a workday".
                        WorkdayChecker.checkWorkday(new WorkdayChecker.WorkdayCallback() {
                            @Override
                            public void onResult(boolean isWorkday) {
                                if (!isWorkday) {
                                    SdkManager.getInstance().postMessageOnce(265);
                                }
                            }
                        });
                    }
                    json.put("has_profile", true);
                    // getString throws JSONException when a key is absent, which aborts the
                    // remaining steps. For example, a missing id card key leaves the real name
                    // saved but no AgeLimit installed.
                    SystemUtil.setSharedString(ApiConfig.realNameKey, json.getString(ApiConfig.realNameKey));
                    SystemUtil.setSharedString(ApiConfig.idCardKey, json.getString(ApiConfig.idCardKey));
                    AgeLimit ageLimit = new AgeLimit(json.getInt("age"), 0, userId, true);
                    ageLimit.setCallback(callback);
                    // Each successful call replaces the previous global login listener and
                    // overwrites ApiConfig.realAge.
                    ApiConfig.loginListener = ageLimit;
                    ApiConfig.realAge = ageLimit.getAge();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError2(String error, int code) {
            }
        });
    }

    /**
     * Needs a current user, because getCurrentUser().getUserId() is dereferenced with no check.
     * The signed URL from buildUserInfoUrl is sent with x.http() directly rather than HttpClient,
     * and the reply has no effect.
     */
    public static void uploadUserInfo(GUserinfo gUserinfo) {
        String userId = SdkManager.getInstance().getCurrentUser().getUserId();
        String gameId = ApiConfig.gameId;
        String url = buildUserInfoUrl(userId, gameId, gUserinfo);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    result.equals("success");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds two query fragments. The first holds the required fields in a fixed order (gid,
     * glevel, rname, sid, uid) and is the only part signed, as MD5 of that text followed by
     * ApiConfig.infoKey. The optional fragment follows it unsigned. Values are appended as they
     * are, without URL encoding.
     */
    public static String buildUserInfoUrl(String userId, String gameId, GUserinfo result) {
        StringBuilder paramsSign = new StringBuilder();
        // paramsSign begins with "gid=" and no separator, so userInfoReportUrl has to supply the
        // query separator itself. With game 7, level 10, role Ann, server 3 and user 42, the
        // signed text is gid=7&glevel=10&rname=Ann&sid=3&uid=42.
        paramsSign.append("gid=")
                .append(gameId)
                .append("&glevel=")
                .append(result.getGlevel())
                .append("&rname=")
                .append(result.getRname())
                .append("&sid=")
                .append(result.getSid())
                .append("&uid=")
                .append(userId);

        // relevel, fightvalue, viplevel, onlinetime and vs are always appended, and a null getter
        // becomes the text "null". Every other optional field is added only when
        // CommonUtils.isEmpty rejects it, and each one starts with "&" so it can follow the signed
        // part directly.
        StringBuilder paramsSignNull = new StringBuilder();

        paramsSignNull.append("&relevel=")
                .append(result.getRelevel())
                .append("&fightvalue=")
                .append(result.getFightvalue())
                .append("&viplevel=")
                .append(result.getViplevel())
                .append("&onlinetime=")
                .append(result.getOnlinetime())
                .append("&vs=")
                .append("134");
        if (!CommonUtils.isEmpty(result.getRole_id()))
            paramsSignNull.append("&role_id=").append(result.getRole_id());
        if (!CommonUtils.isEmpty(result.getsName()))
            paramsSignNull.append("&sName=").append(result.getsName());

        if (!CommonUtils.isEmpty(result.getGameBalanceParams()))
            paramsSignNull.append("&gameBalanceParams=").append(result.getGameBalanceParams());
        if (!CommonUtils.isEmpty(result.getPartyId()))
            paramsSignNull.append("&partyId=").append(result.getPartyId());
        if (!CommonUtils.isEmpty(result.getPartyName()))
            paramsSignNull.append("&partyName=").append(result.getPartyName());
        if (!CommonUtils.isEmpty(result.getPartyRoleName()))
            paramsSignNull.append("&partyRoleName=").append(result.getPartyRoleName());
        if (!CommonUtils.isEmpty(result.getProfessionId()))
            paramsSignNull.append("&professionId=").append(result.getProfessionId());
        if (!CommonUtils.isEmpty(result.getProfessionName()))
            paramsSignNull.append("&professionName=").append(result.getProfessionName());
        if (!CommonUtils.isEmpty(result.getProfessionGender()))
            paramsSignNull.append("&professionGender=").append(result.getProfessionGender());
        if (!CommonUtils.isEmpty(result.getFriendlist()))
            paramsSignNull.append("&friendlist=").append(result.getFriendlist());

        if (!CommonUtils.isEmpty(result.getExtrasParams()))
            paramsSignNull.append("&extrasParams=").append(result.getExtrasParams());

        // 只对必填参数签名
        String sign = MD5.md5(paramsSign + ApiConfig.infoKey);
        // Final shape: base URL + signed fields + optional fields + "&sign=" + hash. Moving a
        // field from one builder to the other changes which string the hash covers.
        return ApiConfig.userInfoReportUrl
                + paramsSign + paramsSignNull + "&sign=" + sign;
    }

    /**
     * Must run before any x.http() call in this class, and before reportInstall or performLogin
     * read ApiConfig.serverId. The setup steps above the retry guard repeat on every retry. Only
     * the version request is limited.
     */
    public static void init(final Application application) {
        x.Ext.init(application);
        SystemUtil.setContext(application.getApplicationContext());
        AppInfoUtils.readChannelFromApk(application.getApplicationContext());
        ApiConfig.serverId = AppInfoUtils.getPid(application.getApplicationContext());
        String vs = "134";
        SystemUtil.setSharedString("myvs", vs);
        // Trace of the guard: the first call sends the request. A failure raises the count to 1
        // and calls init again, which sends a second request. A second failure raises it to 2, and
        // the next call returns here, so one init makes at most two version requests.
        if (retryCount > 1) {
            return;
        }
        RequestParams params = new RequestParams("https://api.h5.gamesdk.example/box/sy/version");
        params.addQueryStringParameter("vs", vs);
        params.addQueryStringParameter("cid", ApiConfig.appKey);
        params.addQueryStringParameter("pid", ApiConfig.serverId);
        params.addQueryStringParameter("update_sdk_version", "2");
        // One-second connect timeout, so an unreachable server quickly falls into onError and the
        // retry path.
        params.setConnectTimeout(1000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // Only an update result of 1 starts UpdateManager: init with the application,
                    // mark it loaded, then refresh, in that order. Any other result leaves it
                    // alone.
                    int updateResult = UpdateManager.getInstance().checkUpdate(application, result);
                    if (updateResult == 1) {
                        UpdateManager.getInstance().init(application);
                        UpdateManager.getInstance().loaded = true;
                        UpdateManager.getInstance().refresh();
                    }
                } else {
                    // An empty body is treated the same as a network error: the count goes up and
                    // init retries.
                    retryCount++;
                    init(application);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                retryCount++;
                init(application);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends the full install report until the server has accepted one; after that, every call
     * sends a usage report of type 1 instead. The shared "init_stall" flag becomes "1" only on an
     * exact "ok" reply. Example: first launch, flag empty, sends the install report; on "ok" the
     * flag is "1", and the next call goes to reportUsage(context, 1).
     */
    public static void reportInstall(Context applicationContext) {
        if (SystemUtil.getSharedString("init_stall", "").equals("1")) {
            reportUsage(applicationContext, 1);
            return;
        }
        Map<String, String> map = new HashMap<>();
        try {
            String screen_size = DeviceInfo.getScreenSize(applicationContext);
            String device_id = DeviceInfo.getUuid(applicationContext);
            String device_name = Build.MODEL;
            String imsi = DeviceInfo.getSubscriberId(applicationContext);
            String imei = DeviceInfo.getImei(applicationContext);
            String oaid = ApiConfig.packageName;
            String system_version = Build.VERSION.SDK_INT + "";
            String sdk_version = "134";
            String package_name = applicationContext.getPackageName();
            String application_name = AppInfoUtils.getAppName(applicationContext);
            String app_version = AppInfoUtils.getVersionName(applicationContext);
            String application_version = AppInfoUtils.getVersionCode(applicationContext) + "";
            String os = "android";
            String mac = DeviceInfo.getMacAddress(applicationContext);
            String android_id = DeviceInfo.getAndroidId(applicationContext);
            String cid = ApiConfig.appKey;
            String ccid = ApiConfig.channelId;
            String pid = ApiConfig.serverId;
            map.put("screen_size", screen_size);
            map.put("device_id", device_id);
            map.put("device_name", device_name);
            map.put("imsi", imsi);
            map.put("imei", imei);
            map.put("oaid", oaid);
            map.put("system_version", system_version);
            map.put("sdk_version", sdk_version);
            map.put("package_name", package_name);
            map.put("application_name", application_name);
            map.put("app_version", app_version);
            map.put("application_version", application_version);
            map.put("os", os);
            map.put("mac", mac);
            map.put("android_id", android_id);
            map.put("cid", cid);
            map.put("ccid", ccid);
            map.put("pid", pid);
            // 按键名排序后拼接参数并计算签名
            Set set = map.keySet();
            List lts = new ArrayList(set);
            Collections.sort(lts);
            StringBuilder sbf = new StringBuilder();

            for (int i = 0, len = lts.size(); i < len; i++) {
                String k = (String) lts.get(i);

                // Only these four values are URL-encoded in the signed text, and only there. A
                // null value here makes URLEncoder.encode throw, the outer catch swallows it, and
                // no install report is sent.
                if (k.equals("screen_size") || k.equals("application_name") || k.equals("mac") || k.equals("device_name")) {
                    sbf.append(k).append("=").append(URLEncoder.encode(map.get(k), "utf-8"));
                } else {
                    sbf.append(k).append("=").append(map.get(k));
                }

                if (i != len - 1) {
                    sbf.append("&");
                }
            }
            String digestKey = "iKDx683UTcGzyrEWhf7olO+TDuOwOlCdRvXitFEV3jJJPcb7lQyBCruwxRc=";
            sbf.append(digestKey);
            String sign = MD5.md5(sbf.toString());
            // The posted data is not the signed string. It holds the same sorted pairs with raw,
            // unencoded values, each followed by a tab, and ends with sign=<hash>. Example:
            // "android_id=a1\tapp_version=2.0\t…system_version=30\tsign=<md5>".
            StringBuilder datas = new StringBuilder();
            for (int i = 0, len = lts.size(); i < len; i++) {
                String k = (String) lts.get(i);
                datas.append(k).append("=").append(map.get(k)).append("\t");
            }
            datas.append("sign=").append(sign);
            RequestParams params = new RequestParams("https://api.wap.gamesdk.example/report/install");
            params.addBodyParameter("data", datas.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Any reply other than exactly "ok" leaves the flag unset, so the install
                    // report is sent again on the next call.
                    if (result.equals("ok")) {
                        SystemUtil.setSharedString("init_stall", "1");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same sorted-key MD5 scheme as reportInstall over six fields (sorted: ccid, cid,
     * imei, imsi, oaid, pid), with no URL encoding anywhere. A type of 1 posts to the usage
     * endpoint, and any other value posts to the close endpoint. Replies and failures are ignored.
     */
    public static void reportUsage(Context context, int type) {
        Map<String, String> map = new HashMap<>();
        try {
            String imsi = DeviceInfo.getSubscriberId(context);
            String imei = DeviceInfo.getImei(context);
            String oaid = ApiConfig.packageName;
            String cid = ApiConfig.appKey;
            String ccid = ApiConfig.channelId;
            String pid = ApiConfig.serverId;

            map.put("imsi", imsi);
            map.put("imei", imei);
            map.put("oaid", oaid);
            map.put("cid", cid);
            map.put("ccid", ccid);
            map.put("pid", pid);
            Set set = map.keySet();
            List lts = new ArrayList(set);
            Collections.sort(lts);
            StringBuilder sbf = new StringBuilder();
            for (int i = 0, len = lts.size(); i < len; i++) {
                String k = (String) lts.get(i);
                sbf.append(k).append("=").append(map.get(k));
                if (i != len - 1) {
                    sbf.append("&");
                }
            }
            String digestKey = "iKDx683UTcGzyrEWhf7olO+TDuOwOlCdRvXitFEV3jJJPcb7lQyBCruwxRc=";
            sbf.append(digestKey);
            String sign = MD5.md5(sbf.toString());
            StringBuilder datas = new StringBuilder();
            for (int i = 0, len = lts.size(); i < len; i++) {
                String k = (String) lts.get(i);
                datas.append(k).append("=").append(map.get(k)).append("\t");
            }
            datas.append("sign=").append(sign);
            String report = (type == 1) ? "https://api.wap.gamesdk.example/report/use" : "https://api.wap.gamesdk.example/report/close";
            RequestParams params = new RequestParams(report);
            params.addBodyParameter("data", datas.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an ImageDialog when the popup reply has a usable img_url. Any other outcome constructs
     * a NoticeDialog instead: a blank or "null" image URL, a reply that fails to parse, a missing
     * link_url or title, or a request error.
     */
    public static void showBannerDialog(final Activity context) {
        RequestParams params = new RequestParams(ApiConfig.activityPopupUrl);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String imgUrl = jsonObject.getString("img_url");
                    String imgAction = jsonObject.getString("link_url");
                    String title = jsonObject.getString("title");
                    // org.json's getString turns a JSON null into the text "null", so that text is
                    // rejected along with the empty string.
                    if (!CommonUtils.isEmpty(imgUrl) && !CommonUtils.toSafeString(imgUrl).equals("null")) {
                        new ImageDialog(context, imgUrl, imgAction, title).show();
                    } else {
                        new NoticeDialog(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new NoticeDialog(context);
                }
            }

            @Override
            public void onError2(String error, int code) {
                new NoticeDialog(context);
            }
        });
    }

    /**
     * Copies the QqLogin and WeChatLogin keys and the config_sw switch into static fields, then
     * initializes each login only when its ids are non-empty. A missing key throws before either
     * init runs, while the assignments made before it stay in place.
     */
    public static void loadSocialConfig(final Context context) {
        RequestParams params = new RequestParams(ApiConfig.thirdLoginKeyUrl + "?game_id=" + ApiConfig.gameId);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    QqLogin.appId = jsonObject.getString("qq_id");
                    WeChatLogin.appId = jsonObject.getString("wechat_id");
                    WeChatLogin.appSecret = jsonObject.getString("wechat_key");
                    ApiConfig.sdkInitialized = jsonObject.getBoolean("config_sw");
                    if (!CommonUtils.isEmpty(QqLogin.appId)) {
                        QqLogin.init(context);
                    }
                    if (!CommonUtils.isEmpty(WeChatLogin.appId) && !CommonUtils.isEmpty(WeChatLogin.appSecret)) {
                        WeChatLogin.init(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError2(String error, int code) {
            }
        });
    }

    /**
     * Sends four GETs at once, indexes 0 to 3, and the replies can arrive in any order. Index 0
     * sets the VIP tip and index 1 the gift tip: an empty reply or "0" means false, anything else
     * true. Index 2 sets the community tip when any of the four moment counters is above 0. Index
     * 3 gets getTipUrl's default URL, and none of the branches handles its reply.
     */
    public static void refreshTips(Context context) {
        final int VIP_TIP = 0;
        final int GIFT_TIP = 1;
        final int COMMUNITY_TIP = 2;

        for (int i = 0; i < 4; i++) {
            RequestParams params = new RequestParams(getTipUrl(i));
            // A final copy of the loop variable is needed for the anonymous callback to capture
            // it, and it keeps each reply tied to the index of its own request.
            final int index = i;
            HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess2(String result) {
                    if (index == VIP_TIP) {
                        if (CommonUtils.isEmpty(result) || result.equals("0")) {
                            Tips.getInstance().setVipTip(false);
                        } else {
                            Tips.getInstance().setVipTip(true);
                        }
                    } else if (index == GIFT_TIP) {
                        if (CommonUtils.isEmpty(result) || result.equals("0")) {
                            Tips.getInstance().setGiftTip(false);
                        } else {
                            Tips.getInstance().setGiftTip(true);
                        }
                    } else if (index == COMMUNITY_TIP) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // A missing counter key throws, and the community tip keeps its
                            // previous value rather than becoming false.
                            if (object.getInt("moments_hint_reply") > 0 ||
                                    object.getInt("moments_hint_praise") > 0 ||
                                    object.getInt("moments_hint_good") > 0 ||
                                    object.getInt("moments_hint_follow") > 0) {
                                Tips.getInstance().setCommunityTip(true);
                            } else {
                                Tips.getInstance().setCommunityTip(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onError2(String error, int code) {
                }
            });
        }
    }

    /**
     * Maps a tip index to its endpoint. Indexes 1 and 2 are not fixed endpoints: index 1 builds a
     * game-specific path from gameUrl, gameId and cardGiftCountPath. Any unlisted index falls back
     * to the VIP reward URL.
     */
    private static String getTipUrl(int type) {
        switch (type) {
            case 0:
                return ApiConfig.vipRewardCountUrl;
            case 1:
                return ApiConfig.gameUrl + ApiConfig.gameId + ApiConfig.cardGiftCountPath;
            case 2:
                return ApiConfig.momentHintUrl;
            default:
                return ApiConfig.vipRewardCountUrl;
        }

    }

    private static final String[] EVENT_TYPES = {"activate", "register", "payment"};

    /**
     * Shorthand for an event with payment 0 and no follow-up task.
     */
    public static void reportEvent(Context context, int eventType) {
        reportEvent(context, eventType, 0, null);
    }

    /**
     * Shorthand for an event with a payment amount and no follow-up task.
     */
    public static void reportEvent(Context context, int eventType, int payment) {
        reportEvent(context, eventType, payment, null);
    }

    /**
     * Posts the event code and payment amount together with device, network and app details as
     * query parameters. nextTask runs only after a successful reply. An exception while collecting
     * the values means no request is sent, for example a null screen size on which replace is
     * called.
     */
    public static void reportEvent(Context context, int eventType, int payment, final Task nextTask) {
        try {
            String url = ApiConfig.eventReportUrl;
            RequestParams params = new RequestParams(url);
            params.addQueryStringParameter("device_id", DeviceInfo.getUuid(context));
            params.addQueryStringParameter("os", "1");
            params.addQueryStringParameter("imei", DeviceInfo.getImei(context));
            params.addQueryStringParameter("oaid", ApiConfig.packageName);
            params.addQueryStringParameter("ipv6", NetworkInfo.getIpv6Address());
            params.addQueryStringParameter("mac", DeviceInfo.getMacAddress(context));
            params.addQueryStringParameter("android_id", DeviceInfo.getAndroidId(context));
            params.addQueryStringParameter("user_id", ApiConfig.userId);

            params.addQueryStringParameter("event_type", eventType + "");
            params.addQueryStringParameter("pay", payment + "");

            params.addQueryStringParameter("_manufacturer", DeviceInfo.getManufacturer());
            params.addQueryStringParameter("_ryosversion", DeviceInfo.getOsVersion());
            params.addQueryStringParameter("_rydevicetype", Build.MODEL);
            params.addQueryStringParameter("_network", NetworkInfo.getNetworkType(context));
            // Slashes in the screen size become asterisks, so a size written as 1080/2340 is sent
            // as 1080*2340.
            params.addQueryStringParameter("_resolution", DeviceInfo.getScreenSize(context).replace("/", "*"));
            params.addQueryStringParameter("_op", NetworkInfo.getOperator(context));
            params.addQueryStringParameter("_app_version", AppInfoUtils.getVersionName(context));
            HttpClient.request(HttpMethod.POST, context, params, false, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess2(String result) {
                    if (nextTask != null) nextTask.execute();
                }

                @Override
                public void onError2(String error, int code) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the raw reply body. loginWithPassword reuses it to report the text "success" rather
     * than a URL.
     */
    public interface UploadCallback {
        void onResult(String imageUrl);
    }

    /**
     * A null path or a missing file gives a toast and no request. Otherwise the file is posted as
     * the multipart field "file", and the reply text is handed to callback, which must not be
     * null. On error the callback is never called.
     */
    public static void uploadImage(Context context, String filePath, final UploadCallback callback) {
        if (filePath == null) {
            SdkManager.sendToast("获取图片失败");
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            SdkManager.sendToast("获取图片失败");
            return;
        }
        RequestParams params = new RequestParams(ApiConfig.uploadUrl);
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        HttpClient.request(HttpMethod.POST, context, params, false, new HttpClient.HttpCallback() {

            @Override
            public void onSuccess2(String result) {
                callback.onResult(result);
            }

            @Override
            public void onError2(String error, int code) {

            }
        });

    }

    /**
     * Posts the credentials as a JSON body. On success it saves the token first and starts
     * loadSetUpInfo before the user is even parsed. It then parses the user: if that fails, a
     * toast is shown; if it works, the reply JSON is persisted, any open LoginDialog is closed,
     * ApiConfig.userId is set and the callback gets "success". Request errors and exceptions give
     * no callback at all.
     */
    public static void loginWithPassword(final Context context, final String phone, final String password, final UploadCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("login_name", phone);
        map.put("password", password);
        RequestParams params = new RequestParams(ApiConfig.authLoginUrl);
        params.setBodyContent(JsonUtil.mapToJsonString(map));
        HttpClient.request(HttpMethod.POST, context, params, false, new HttpClient.HttpCallback() {

            @Override
            public void onSuccess2(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    resultJson.put("method", "account");
                    // The password field is blanked so the copy of this JSON saved under "object"
                    // below carries an empty password.
                    resultJson.put("password", "");
                    // A reply without the token key throws here, before anything is saved or any
                    // other state changes.
                    AccountStore.saveToken(resultJson.getString(AccountStore.tokenKey));
                    SdkRequests.loadSetUpInfo(context, null);
                    ApiConfig.currentUser = AccountStore.parseUser(resultJson.toString());
                    if (ApiConfig.currentUser == null) {
                        SdkManager.sendToast("自动登录失败，请手动重新登录");
                    } else {
                        SystemUtil.setSharedString("object", resultJson.toString());
                        if (LoginDialog.instance != null && LoginDialog.instance.isShowing()) {
                            LoginDialog.instance.dismiss();
                        }
                        ApiConfig.userId = ApiConfig.currentUser.getUserId();
                        callback.onResult("success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError2(String error, int code) {

            }
        });
    }

    /**
     * Sends the device and app details plus the stored token. The success path never reads the
     * reply body. It clears the session cookie, turns off the first-welcome flag and starts the
     * tip, set-up, gift and banner refreshes. It then finishes the login, either through fast
     * login or with whatever ApiConfig.currentUser already holds. Any request error goes to
     * SdkManager.onAccountInvalid.
     */
    public static void performLogin(final Context context, final boolean fastLogin, final BaseCallBack callBack) {
        RequestParams params = new RequestParams(ApiConfig.loginUrl);

        params.addQueryStringParameter("ccgame_id", ApiConfig.gameId);
        params.addQueryStringParameter("creative", "h5");
        params.addQueryStringParameter("screen_size", DeviceInfo.getScreenSize(context));
        params.addQueryStringParameter("device_id", DeviceInfo.getUuid(context));
        params.addQueryStringParameter("device_name", Build.MODEL);
        params.addQueryStringParameter("imsi", DeviceInfo.getSubscriberId(context));
        params.addQueryStringParameter("imei", DeviceInfo.getImei(context));
        params.addQueryStringParameter("oaid", ApiConfig.packageName);
        params.addQueryStringParameter("system_version", Build.VERSION.SDK_INT + "");
        params.addQueryStringParameter("sdk_version", "134");
        params.addQueryStringParameter("package_name", context.getPackageName());
        params.addQueryStringParameter("application_name", AppInfoUtils.getAppName(context));
        params.addQueryStringParameter("app_version", AppInfoUtils.getVersionName(context));
        params.addQueryStringParameter("application_version", AppInfoUtils.getVersionCode(context) + "");
        params.addQueryStringParameter("os", "android");

        params.addQueryStringParameter("mac", DeviceInfo.getMacAddress(context));
        params.addQueryStringParameter("android_id", DeviceInfo.getAndroidId(context));

        params.addQueryStringParameter("cid", ApiConfig.appKey);
        params.addQueryStringParameter("ccid", ApiConfig.channelId);
        params.addQueryStringParameter("pid", ApiConfig.serverId);
        params.addQueryStringParameter("token", AccountStore.getToken());
        params.addQueryStringParameter("ipv6", NetworkInfo.getIpv6Address());
        params.addQueryStringParameter("manufacturer", DeviceInfo.getManufacturer());
        params.addQueryStringParameter("product", DeviceInfo.getProduct());
        params.addQueryStringParameter("brand", DeviceInfo.getBrand());
        params.addQueryStringParameter("model", DeviceInfo.getModel());
        params.addQueryStringParameter("board", DeviceInfo.getBoard());
        params.addQueryStringParameter("device", DeviceInfo.getDevice());
        params.addQueryStringParameter("fingerprint", DeviceInfo.getFingerprint());
        params.addQueryStringParameter("host", DeviceInfo.getHost());
        params.addQueryStringParameter("serial", DeviceInfo.getSerial());
        params.addQueryStringParameter("sdk_int", DeviceInfo.getSdkInt() + "");
        params.addQueryStringParameter("release", DeviceInfo.getOsVersion());
        params.addQueryStringParameter("language", DeviceInfo.getLanguage());

        params.addQueryStringParameter("_manufacturer", DeviceInfo.getManufacturer());
        params.addQueryStringParameter("_ryosversion", DeviceInfo.getOsVersion());
        params.addQueryStringParameter("_rydevicetype", Build.MODEL);
        params.addQueryStringParameter("_network", NetworkInfo.getNetworkType(context));
        params.addQueryStringParameter("_resolution", DeviceInfo.getScreenSize(context).replace("/", "*"));
        params.addQueryStringParameter("_op", NetworkInfo.getOperator(context));
        params.addQueryStringParameter("_app_version", AppInfoUtils.getVersionName(context));

        HttpClient.request(HttpMethod.POST, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                ApiConfig.sessionCookie = "";
                // Turning isFirstWelcome off here means that if this reply arrives before
                // loadBanners's welcome reply, the welcome activity is not started.
                ApiConfig.isFirstWelcome = false;
                refreshTips(context);
                loadSetUpInfo(context, null);
                loadGiftInfo(context, null);
                loadGiftInfoWithCallback(context, null);
                showBannerDialog(SdkManager.currentActivity);
                if (TimedWelfareManager.instance != null) {
                    TimedWelfareManager.instance.release();
                }
                TimedWelfareManager.closedActivityId = "";
                TimedActivityController.notifyStatus(context, 1);
                // Fast login restores the last stored user. If none can be restored, it opens the
                // account dialog and returns early, so successLogin is not called and isPaying
                // stays unchanged. fetchUserProfile is asynchronous, so successLogin below runs
                // before the age check has answered.
                if (fastLogin) {
                    if (AccountStore.restoreLastUser()) {
                        fetchUserProfile(ApiConfig.currentUser.getUserId(), callBack);
                        ApiConfig.userId = ApiConfig.currentUser.getUserId();
                        PayFlow.reportLogin(context, "auto", true);
                    } else {
                        SdkManager.getInstance().showAccountDialogAsync();
                        return;
                    }
                }
                ApiConfig.isPaying = true;
                callBack.successLogin(ApiConfig.currentUser);
            }

            @Override
            public void onError2(String error, int code) {
                SdkManager.getInstance().onAccountInvalid();
            }
        });
    }

    /**
     * Saves the download to exactly filePath; autoRename is off, so the file is never renamed.
     * After a successful download, UpdateManager goes through the same init, loaded and refresh
     * steps as in init, but only when loadUpdate returns true, and it relies on
     * ZzDelegate.application being set. Failures are only printed.
     */
    public static void downloadFile(String url, final String filePath) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(filePath);
        params.setAutoRename(false);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                if (UpdateManager.getInstance().loadUpdate()) {
                    UpdateManager.getInstance().init(ZzDelegate.application);
                    UpdateManager.getInstance().loaded = true;
                    UpdateManager.getInstance().refresh();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Runs the request with HttpClient's loading variant. It adds the action, a registration time
     * from formatDate(null) and the method "trial" to the reply before passing it to TrialDialog.
     * A reply that is not a JSON object shows nothing.
     */
    public static void showTrialDialog(final Activity context, final BaseCallBack callBack) {
        RequestParams params = new RequestParams(ApiConfig.demoAccountUrl);
        HttpClient.requestWithLoading(HttpMethod.GET, context, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    data.put("action", ApiConfig.registerKey);
                    data.put("reg_time", CommonUtils.formatDate(null));
                    data.put("method", "trial");
                    new TrialDialog(context, callBack, data).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError2(String error, int code) {
            }
        });
    }

    /**
     * Replaces the global SetUpInfo and saves its login phone. When nextTask is given it runs
     * instead of refreshing SetUpFragment, so a caller passing a task has to refresh the fragment
     * itself if that is needed.
     */
    public static void loadSetUpInfo(Context context, final Task nextTask) {
        RequestParams params = new RequestParams(ApiConfig.profileSetupStateUrl);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                SetUpInfo info = JsonUtil.fromJson(result, SetUpInfo.class);
                SetUpInfo.setInstance(info);
                AccountStore.savePhone(info.getLogin_phone());
                if (nextTask != null) {
                    nextTask.execute();
                } else if (SetUpFragment.instance != null) {
                    SetUpFragment.instance.refreshInfo();
                }
            }

            @Override
            public void onError2(String error, int code) {
            }
        });
    }

    /**
     * Builds the list URL from gameUrl, gameId and cardGiftListPath and stores the result as the
     * global GiftInfo list. This list is separate from the LeftDialogInfo list that loadGiftInfo
     * stores.
     */
    public static void loadGiftInfoWithCallback(final Context context, final Task nextTask) {
        String url = ApiConfig.gameUrl + ApiConfig.gameId + ApiConfig.cardGiftListPath;

        RequestParams params = new RequestParams(url);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                List<GiftInfo> infos = JsonUtil.fromJsonArray(result, GiftInfo.class);
                GiftInfo.setGiftInfos(infos);
                if (nextTask != null)
                    nextTask.execute();
            }

            @Override
            public void onError2(String error, int code) {
            }
        });
    }

    /**
     * The message goes into the query string unencoded. It is sent through SdkManager.appContext,
     * and the outcome is ignored.
     */
    public static void logRemote(String msg) {
        StringBuilder url = new StringBuilder();
        url.append("http://h5.gamesdk.example/platform/logger?")
                .append("log=")
                .append(msg);
        RequestParams params = new RequestParams(url.toString());
        HttpClient.request(HttpMethod.GET, SdkManager.appContext, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {

            }

            @Override
            public void onError2(String error, int code) {

            }
        });
    }

    /**
     * Sends two GETs: type 1 for the welcome ad and type 2 for the exit ad. Each uses only the
     * first array element. Any exception (an empty array, a missing key) or a request error sets
     * isWelcomeDone. A successful reply that does not start the welcome activity leaves
     * isWelcomeDone as it was.
     */
    public static void loadBanners(final Activity activity) {
        for (int i = 1; i < 3; i++) {
            RequestParams params = new RequestParams(ApiConfig.activityPageUrl);
            params.addQueryStringParameter("type", i + "");
            final int index = i;
            HttpClient.request(HttpMethod.GET, activity, params, false, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess2(String result) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (index == 1) {
                            ApiConfig.welcomeAdLinkUrl = jsonObject.getString("click_enter_url");
                            ApiConfig.welcomeAdImageUrl = jsonObject.getString("img_url");
                            ApiConfig.welcomeAdPosition = jsonObject.getString("position");
                            // The welcome activity starts only while isFirstWelcome is still true,
                            // position is "1" and the image URL is neither blank nor "null". The
                            // flag is cleared first, so a second reply cannot start the activity
                            // twice.
                            if (ApiConfig.isFirstWelcome) {
                                if (ApiConfig.welcomeAdPosition.equals("1") && !CommonUtils.isEmpty(ApiConfig.welcomeAdImageUrl) && !CommonUtils.toSafeString(ApiConfig.welcomeAdImageUrl).equals("null")) {
                                    ApiConfig.isFirstWelcome = false;
                                    Intent intent = new Intent(activity, ZzWelcomeActivity.class);
                                    activity.startActivity(intent);
                                }
                            }
                        } else {
                            ApiConfig.oaid = CommonUtils.toSafeString(jsonObject.getString("img_url"));
                            ApiConfig.exitAdLinkUrl = CommonUtils.toSafeString(jsonObject.getString("click_enter_url"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApiConfig.isWelcomeDone = true;
                    }
                }

                @Override
                public void onError2(String error, int code) {
                    ApiConfig.isWelcomeDone = true;
                }
            });
        }
    }
}
