/*
 * Keeps the SDK's local login state in preferences: the account history, the current account, the
 * last phone number, the token, the auto-login flag and a cached copy of the last login response.
 * It also holds static helpers for opening pages and for the login hint dialog. A history entry is
 * a name, ApiConfig.fieldSeparator, then a password. Entries are joined with
 * ApiConfig.secondSeparator into one string under the "accounts" key of the "search_history" file.
 * handleLoginResult is the shared sink for a successful login response: it saves the token, builds
 * ApiConfig.currentUser, records the account through saveAccount and then fetches the profile. The
 * history methods read SdkManager.appContext, so it must be set before they run.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalmezo.utils.SystemUtil;
import com.zz2217.ZzHelpActivity;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.User;
import com.ixvilia.core.LocalPhoneTimer;
import com.ixvilia.core.PayFlow;
import com.ixvilia.dialog.AuthDialog;
import com.ixvilia.support.WebFragment;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.RealNameAuth;
import com.ixvilia.widget.SdkRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 账户数据保存
public class AccountStore {

    // 字段信息说明：phone->手机号  accounts->所有账号string(connect)集合  nowAccount->当前正在使用的用户名和密码
    // token->用户凭证
    public static int defaultLoginType = 1;
    /**
     * Also serves as the preference key under which saveToken stores the value.
     */
    public static String tokenKey = "token"; // 登录返回数据中的token字段
    /**
     * The phone and nowAccount keys go through SystemUtil's shared store, while accounts lives in
     * the "search_history" preferences file.
     */
    private static String phoneKey = "phone", accountsKey = "accounts", currentAccountKey = "nowAccount";

    /**
     * Resolves a resource by name and type in the app's own package at runtime. getIdentifier
     * returns 0 when no such resource exists, so a misspelt name gives 0 rather than an exception.
     */
    public static int getResourceId(String name, String defType, Context context) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    // 根据用户名在本地缓存中查询账号信息
    public static String findAccountByName(String accountName) {
        // Compares only the text before the first field separator, so the first matching entry
        // wins. The whole entry, password part included, is returned, and "" means no match.
        for (String account : getAccountHistory()) {
            if (account.split(ApiConfig.fieldSeparator)[0].equals(accountName)) return account;
        }
        return "";
    }

    // 打开url
    public static void openUrl(final Activity activity,
                               final String url,
                               final String title,
                               final String tag) {
        // An empty screen value never forces the browser path.
        openUrlWithScreen(activity, url, title, tag, "");
    }

    // 未配置SUPPORT_VERTICAL时，H5链接（协议页除外）或screen为"2"用浏览器打开，其余由SDK页面展示
    public static void openUrlWithScreen(final Activity activity,
                                         final String url,
                                         final String title,
                                         final String tag,
                                         final String screen) {
        // When this metadata is "support", every URL opens in ZzHelpActivity, whatever its host or
        // screen value.
        String support = AppInfoUtils.getMetaData(activity, "SUPPORT_VERTICAL");
        if (!support.equals("support")
                && ((url.startsWith(ApiConfig.h5Url) && !url.equals("https://h5.platform.example/uc/user/protocolv2"))
                || CommonUtils.toSafeString(screen).equals("2"))) {
            // Hands the URL to whichever app handles ACTION_VIEW, and nothing is reported back to
            // the caller.
            Intent action = new Intent();
            action.setAction("android.intent.action.VIEW");
            action.setData(Uri.parse(url));
            activity.startActivity(action);
            return;
        }
        // All four values travel as string extras on the intent that starts ZzHelpActivity.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("screen", screen);
        bundle.putString("tag", tag);
        Intent intent = new Intent(activity, ZzHelpActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    // 在Fragment容器中加载网页展示
    public static void showFragmentPage(Fragment fragment,
                                        String url,
                                        String title,
                                        String tag) {
        WebFragment mWebFragment = new WebFragment();
        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        mWebFragment.setArguments(bundle);
        // The container is looked up by name in the fragment's activity, so the hosting layout
        // must define zz_fragment_container.
        transaction.replace(
                getResourceId("zz_fragment_container", "id", fragment.getActivity()),
                mWebFragment);
        // Pops the newest child back-stack entry before adding this one, so pages opened one after
        // another do not pile up behind the back button.
        if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
        }
        // The tag only names the back-stack entry; it is not put into WebFragment's arguments.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    // 初始化设备及应用配置信息（GID、UKEY等）
    public static void initDeviceInfo(final Context context) {
        try {
            // Each value goes into a static ApiConfig field that request code reads later. If one
            // call throws, the fields assigned before it keep their new values and the rest keep
            // their old ones.
            ApiConfig.gameId = AppInfoUtils.getMetaData(context, "GID");
            ApiConfig.serverId = AppInfoUtils.getPid(context);
            ApiConfig.infoKey = AppInfoUtils.getInfoKey(context);
            ApiConfig.umengAppKey = AppInfoUtils.getMetaData(context, "UKEY");
        } catch (Exception ex) {
            // The same exception is sent to the remote log three times: through toString, through
            // implicit string conversion and as its message.
            SdkRequests.logRemote("initEx=" + ex.toString());
            SdkRequests.logRemote("initEx=" + ex);
            SdkRequests.logRemote("initEx=" + ex.getMessage());
        }
    }

    // 在UI线程弹出认证对话框（已显示时不重复弹出），完成后拉取用户信息
    public static void showLoginDialog(final BaseCallBack callBack) {
        // Both the Runnable and the dialog use the activity that SdkManager reports as current at
        // the moment of the call.
        SdkManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loginHintDialog is a single static instance, so a second request while it is
                // showing is dropped and its callback never fires.
                if (loginHintDialog != null && loginHintDialog.isShowing()) {
                    return;
                }
                loginHintDialog = new AuthDialog(SdkManager.getInstance().getCurrentActivity(), new RealNameAuth.RealNameCallback() {
                    @Override
                    public void onSuccess() {
                        // Uses the ApiConfig.userId that handleLoginResult sets, so this path
                        // relies on a completed login.
                        SdkRequests.fetchUserProfile(ApiConfig.userId, callBack);
                    }
                });

                loginHintDialog.show();
            }
        });
    }

    // 统一处理登录成功后返回的数据（账号密码登录、手机号登录等）
    public static void handleLoginResult(BaseCallBack callBack, JSONObject dataObj) {
        // The response must carry token, action, method, reg_time, login_name and password.
        // getString throws on any missing key, which lands in the catch block below.
        try {
            // 保存token
            saveToken(dataObj.getString(tokenKey));

            ApiConfig.currentUser = parseUser(dataObj.toString());
            if (ApiConfig.currentUser == null) {
                SdkManager.sendToast("登录失败:" + dataObj.toString());
                Logger.logInfo("loginFail", "获取用户信息失败");
                callBack.failed(2, "获取用户信息失败");
                return;
            }

            SdkRequests.performLogin(SdkManager.appContext, false, callBack);

            ApiConfig.userId = ApiConfig.currentUser.getUserId();
            if (CommonUtils.toSafeString(dataObj.getString("action")).equals(ApiConfig.registerKey)) { // 注册
                // 注册成功后进行本地化保存相关数据至本地
                SystemUtil.setSharedBoolean(ApiConfig.registerKey + ApiConfig.userId, true);
                LocalPhoneTimer.startTimer();

                PayFlow.reportRegister(SdkManager.appContext, dataObj.getString("method"), true);
            } else { // 登录
                PayFlow.reportLogin(SdkManager.appContext, dataObj.getString("method"), true);
            }

            SystemUtil.setSharedString("reg_time", dataObj.getString("reg_time"));

            // 缓存登录信息数据（不含密码）
            SystemUtil.setSharedString("object", new JSONObject(dataObj.toString()).put("password", "").toString());
            // An empty password, as phone logins send, makes saveAccount keep whatever password
            // the history already held for that name.
            saveAccount(dataObj.getString("login_name"), CommonUtils.toSafeString(dataObj.getString("password")));

            // Uses the static instance that LoginDialog.configure sets, so the dialog closes
            // whichever path produced the result.
            if (LoginDialog.instance != null && LoginDialog.instance.isShowing()) {
                LoginDialog.instance.dismiss();
            }

            SdkRequests.fetchUserProfile(ApiConfig.currentUser.getUserId(), callBack);
        } catch (Exception e) {
            e.printStackTrace();
            SdkRequests.logRemote("loginerr=" + e.getMessage());
            // Any failure above, including a missing response key, ends here: the session is
            // treated as invalid and callBack is never called.
            SdkManager.getInstance().onAccountInvalid();
        }
    }

    /**
     * 存储账号历史，删除或保存
     *
     * @param account  账号
     * @param password 密码，为空时删除该账号
     */
    public static void saveAccountHistory(String account, String password) {
        Context context = SdkManager.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);

        List<String> list = getAccountHistory();
        // For a name not in the list, an entry is appended when the loop reaches the last index.
        // The loop then visits that new entry, finds the name, removes it and re-adds it only when
        // password is non-empty, so an unknown name with an empty password leaves the list
        // unchanged. A known name is moved to the end, or dropped when password is empty.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).split(ApiConfig.fieldSeparator)[0].equals(account)) {
                if (i == list.size() - 1) {
                    list.add(account + ApiConfig.fieldSeparator + password);
                }
            } else {
                list.remove(i);
                if (!CommonUtils.isEmpty(password)) {
                    list.add(account + ApiConfig.fieldSeparator + password);
                }
                break;
            }
        }

        StringBuilder builder = new StringBuilder();
        for (String str : list) {
            // A separator is added only once the builder holds text, so the empty entry that an
            // empty store yields adds nothing. For example, ["", "a" + fieldSeparator + "1"] is
            // written as just the second entry.
            if (builder.length() != 0) {
                str = ApiConfig.secondSeparator + str;
            }
            builder.append(str);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(accountsKey, builder.toString());
        // commit writes synchronously, so saveAccount can reread the preferences immediately
        // afterwards and see the removal.
        editor.commit();
    }

    // 解析登录返回数据为User，失败时返回null
    public static User parseUser(String content) {
        User result = null;
        try {
            JSONObject data = new JSONObject(content);
            // optString yields "" for a missing key, so a User is built even from an object
            // without these fields. null comes back only when content is not valid JSON or the
            // constructor throws.
            String token = data.optString(tokenKey);
            String userId = data.optString("user_id");
            String loginName = data.optString("login_name");
            String nickname = data.optString("nickname");
            result = new User(token, userId, loginName, nickname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 获取历史账户名集合
    public static List<String> getAccountHistory() {
        Context context = SdkManager.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        String accountStr = sharedPreferences.getString(accountsKey, "");
        Logger.logInfo("getAccounts", String.valueOf(accountStr.length()));
        List<String> list = new ArrayList<String>();

        // Splitting the default "" gives a one-element list holding "", never an empty list. split
        // treats secondSeparator as a regular expression and drops trailing empty strings.
        String[] accounts = accountStr.split(ApiConfig.secondSeparator);
        for (int i = 0; i < accounts.length; i++) {
            list.add(accounts[i]);
        }

        return list;
    }

    // 登录成功后存储用户名和密码，并设为当前账号
    public static void saveAccount(String account, String password) {
        Context context = SdkManager.appContext;
        SharedPreferences sharedPreferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        String accounts = sharedPreferences.getString(accountsKey, "");

        StringBuilder builder = new StringBuilder();
        // With F and S standing for the two separators, take stored "aF1SbF2". saveAccount("b",
        // "") finds "bF2", strips it to leave "aF1", and writes "bF2SaF1"; with password "3" it
        // writes "bF3SaF1". The latest login therefore always comes first.
        String oldAccount = findAccountByName(account);
        if (!CommonUtils.isEmpty(oldAccount)) { // 请求的用户名已缓存，先删除相关历史
            saveAccountHistory(account, "");
            accounts = sharedPreferences.getString(accountsKey, "");
            if (CommonUtils.isEmpty(password)) {
                builder.append(oldAccount);
            } else {
                builder.append(account);
                builder.append(ApiConfig.fieldSeparator);
                builder.append(password);
            }
        } else { // 存储新的用户名和密码
            builder.append(account);
            builder.append(ApiConfig.fieldSeparator);
            builder.append(password);
        }
        // The current account is set to the single new entry before the rest of the history is
        // appended to the builder.
        setCurrentAccount(builder.toString());
        // The separator goes in only before a non-empty remainder, so a first-ever save stores
        // just the name, field separator and password.
        if (!CommonUtils.isEmpty(accounts)) {
            builder.append(ApiConfig.secondSeparator);
        }
        builder.append(CommonUtils.toSafeString(accounts));

        Logger.logInfo("Newaccounts", String.valueOf(builder.length()));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(accountsKey, builder.toString());
        editor.commit();
    }

    // 设置当前用户
    public static void setCurrentAccount(final String account) {
        // Holds the full entry that saveAccount built; LoginDialog splits it to prefill both the
        // name and password fields.
        SystemUtil.setSharedString(currentAccountKey, account);
    }

    // 获取当前用户
    public static String getCurrentAccount() {
        String account = SystemUtil.getSharedString(currentAccountKey, "");
        if (!CommonUtils.isEmpty(account)) {
            return account;
        }
        return "";
    }

    private static AuthDialog loginHintDialog;

    public static boolean restoreLastUser() {
        // Reads the response copy that handleLoginResult cached with its password blanked. It
        // succeeds only when both user id and token are non-empty, and in that case it also sets
        // ApiConfig.currentUser.
        String userStr = SystemUtil.getSharedString("object", "");
        if (!TextUtils.isEmpty(userStr)) {
            User user = parseUser(userStr);
            if (user != null && !TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(user.getToken())) {
                ApiConfig.currentUser = user;
                return true;
            }
        }
        return false;
    }


    public static void setAutoLogin(boolean value) {
        SystemUtil.setSharedBoolean("autoLogin", value);
    }

    public static boolean isAutoLogin() {
        // Defaults to true, so auto-login stays on until setAutoLogin(false) is called.
        return SystemUtil.getSharedBoolean("autoLogin", true);
    }


    /**
     * LoginDialog saves the number when a phone login response arrives, and reads it back to
     * prefill the phone field.
     */
    public static void savePhone(String phone) {
        SystemUtil.setSharedString(phoneKey, phone);
    }

    public static String getPhone() {
        String phone = SystemUtil.getSharedString(phoneKey, "");
        if (!CommonUtils.isEmpty(phone)) {
            return phone;
        }
        return "";
    }

    public static void saveToken(String token) {
        SystemUtil.setSharedString(tokenKey, token);
    }

    public static String getToken() {
        return SystemUtil.getSharedString(tokenKey, "");
    }

    public static Boolean hasToken() {
        String token = SystemUtil.getSharedString(tokenKey, "");
        // Any non-empty stored string counts as a token; its content is not checked.
        if (token.equals("")) {
            return false;
        }
        return true;
    }
}
