/*
 * Acts as a singleton entry point that ties a host app's Application and Activity lifecycle to
 * login, payment, overlay and startup flows. init prepares libraries and creates uiHandler, which
 * sendToast, showAccountDialogAsync and postMessageOnce post to. startLogin records the activity
 * and callback and arms the one-shot setup that completeStartup runs once a permission callback
 * fires. startWelcomeFlow waits for that setup, then either opens the welcome screen or starts the
 * status poll, which leads to restartLogin and the login or auto-login dialog. The static fields
 * currentActivity, appContext and uiHandler, together with ApiConfig flags, are the state these
 * methods share.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.zalmezo.utils.DeviceUtils;
import com.zalmezo.utils.SystemUtil;
import com.tencent.tauth.Tencent;
import com.zz2217.ZzWelcomeActivity;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.core.PayFlow;
import com.ixvilia.dialog.InputCallback;
import com.ixvilia.dialog.SignOutDialog;
import com.ixvilia.dialog.SimpleDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.login.AccountStore;
import com.ixvilia.login.AutoLoginDialog;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.QqLogin;
import com.ixvilia.login.verify.OneKeyLoginHelper;
import com.ixvilia.order.PayDialog;
import com.ixvilia.order.PayStatusChecker;
import com.ixvilia.floatmenu.NameDialogLauncher;
import com.ixvilia.floatmenu.PopMenuLauncher;
import com.ixvilia.overlay.OverlayManager;
import com.ixvilia.online.UpdateManager;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CallbackHelper;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.CrashHandler;
import com.ixvilia.widget.DateUtils;
import com.ixvilia.widget.DeviceInfo;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.OaidFetcher;
import com.ixvilia.widget.PermissionManager;
import com.ixvilia.widget.SdkRequests;
import com.ixvilia.widget.StatReporter;
import com.ixvilia.widget.TimerHolder;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;

public class SdkManager {
    /**
     * Created lazily by getInstance and then reused.
     */
    private static SdkManager instance;//本类的实例
    /**
     * Assigned only in initHandler, which init calls, so it stays null until init has reached that
     * step and any post before then throws a NullPointerException.
     */
    public static Handler uiHandler; //主线程
    /**
     * Set by startLogin. showExitDialogSafely and showFloatWindow return early when it is null,
     * while the other UI methods dereference it directly.
     */
    public static Activity currentActivity;
    /**
     * Static even though init writes it through this, so all code sees the application context set
     * by the last init.
     */
    public static Context appContext;//全局的上下文
    /**
     * Set by startLogin. onLoginFailed and onLogout call it without a null check, so startLogin
     * must run before them.
     */
    public BaseCallBack callBack;//登入的前端回调接口
    /**
     * Held so that the handler can cancel the previous toast before it shows the next one.
     */
    private static Toast toast;
    /**
     * Set by postMessageOnce. Nothing in this class clears it, so after the first post later calls
     * are dropped.
     */
    boolean requesting = false;// 标志对象
    private boolean pendingStart = false;

    /**
     * 显示退出弹窗
     */
    private void showExitDialog(Activity activity) {
        new SignOutDialog(activity, true).show();
    }

    /**
     * 展示用户账号或者密码正确时在浮窗
     * @param activity
     * @param baseCallBack
     */
    private void autoLogin(Activity activity, BaseCallBack baseCallBack) {
        SdkRequests.performLogin(activity, true,baseCallBack);
    }

    /**
     * 显示充值点点弹窗界面
     * @param activity
     * @param order
     * @param baseCallBack
     */
    private void showPaymentDialog(Activity activity, Order order, BaseCallBack baseCallBack) {
        // Shows the payment fragment through the activity's framework FragmentManager with an
        // empty tag.
        new PayDialog(order, baseCallBack).show(activity.getFragmentManager(), "");
    }

    /**
     * 提示内容
     * @param str
     */
    public static void sendToast(String str) {
        // What 256 is handled by initHandler's handler as a toast, and an empty string is dropped
        // there.
        Message message = new Message();
        message.what = 256;
        message.obj = str;
        uiHandler.sendMessage(message);
    }

    private void showLoginDialog(final Activity activity, final BaseCallBack baseCallBack) {
        if (AccountStore.hasToken() && AccountStore.restoreLastUser() && AccountStore.isAutoLogin()) {
            final AutoLoginDialog autoLoginDialog = new AutoLoginDialog(activity);
            // The user gets 3000 ms to press confirm. If nothing happens, the timer thread
            // dismisses the dialog and starts the automatic login.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Cancelling inside the task ends the timer thread after its single run.
                    timer.cancel();
                    autoLoginDialog.dismiss();
                    autoLogin(activity, baseCallBack);
                }
            }, 3 * 1000);
            autoLoginDialog.setListener(new InputCallback() {

                @Override
                public void onConfirm(String content) {
                    // Confirm stops the pending automatic login, so only the verify path runs.
                    // onCancel does nothing, so the timer still fires and auto-login goes ahead.
                    timer.cancel();
                    showVerifyDialog();
                }

                @Override
                public void onCancel(String content) {

                }
            });
            autoLoginDialog.setAccountName(ApiConfig.currentUser.getLoginName());
            autoLoginDialog.show();
        } else {
            showVerifyDialog();
        }
    }

    /**
     * Double-checked creation: the unsynchronized check skips the lock once the instance exists.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called from the status poll's timer thread, which is why the dialog is posted to the UI
     * thread. showFloatWindow posts its own work the same way.
     */
    private void restartLogin() {
        CallbackHelper.ignore(callBack);
        showFloatWindow();
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showLoginDialog(currentActivity, callBack);
            }
        });
    }

    /**
     * 初始化SDK
     */
    private void completeStartup() {
        // pendingStart guards a one-shot startup. startLogin arms it, and the permission callbacks
        // from startLogin and onResume, plus startWelcomeFlow, may all call in. Only the first
        // call after arming does the SDK setup. This method also sets isStartupDone, which the
        // welcome timer waits on.
        if (!pendingStart) {
            return;
        }
        pendingStart = false;
        ApiConfig.isStartupDone = true;
        // The setup steps below all use currentActivity, so startLogin must have stored it before
        // the permission callback reaches completeStartup.
        PayFlow.preInit(currentActivity.getApplication());
        PayFlow.initUmeng(currentActivity.getApplication());
        OneKeyLoginHelper.initSdk(appContext);
        SdkRequests.loadBanners(currentActivity);
        PayFlow.initSdks(currentActivity.getApplication());
        PayFlow.startPolling(currentActivity);
    }

    /**
     * 只发送一次消息
     * @param mark
     */
    public void postMessageOnce(int mark) {
        // Only the first call sends its message code. Every later call, with any code, returns
        // here while requesting stays true.
        if (requesting) {
            return;
        }
        requesting = true;
        uiHandler.sendEmptyMessage(mark);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are forwarded to Tencent with QqLogin's listener; any other
        // result is ignored here.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QqLogin.loginListener);
        }
    }

    /**
     * Any exception is caught and logged, so init never throws. The steps after the failing one
     * are skipped, and a failure before initHandler leaves uiHandler null.
     */
    public void init(Application app) {
        try {

            this.appContext = app.getApplicationContext();
            // Reset so that startWelcomeFlow's timer waits until completeStartup sets it again.
            ApiConfig.isStartupDone = false;
            // Initialize xUtils
            x.Ext.init(app);
            x.Ext.setDebug(true); // 输出debug日志
            CrashHandler.getInstance().init(app);
            AccountStore.initDeviceInfo(appContext);
            AppInfoUtils.readChannelFromApk(appContext);
            SystemUtil.setContext(app.getApplicationContext());
            DeviceUtils.setContext(app.getApplicationContext());
            SdkRequests.loadSocialConfig(appContext);
            initHandler();
            UpdateManager.getInstance().loaded = true;
            UpdateManager.getInstance().refresh();

            JLibrary.InitEntry(appContext);

            new OaidFetcher(appContext); //oaid加载

            PayStatusChecker.loadTrackingConfig(null);
            // Allows the welcome activity to be launched once. startWelcomeFlow clears it when it
            // launches.
            ApiConfig.isFirstWelcome = true;
        } catch (Exception exception) {

            // The same exception is logged three times under one tag: as toString, as concatenated
            // text and as its message.
            Logger.logInfo("initEx=", exception.toString());
            Logger.logInfo("initEx=", "" + exception);
            Logger.logInfo("initEx=", exception.getMessage());
        }

    }

    /**
     * 登入参数
     * @param data
     */
    public void setUserInfo(GUserinfo data) {
        // A null argument is ignored without any callback.
        if (data != null) {
            SdkRequests.uploadUserInfo(data);
        }
    }

    /**
     * 支付界面显示
     * @param order
     */
    public void startPayment(final Order order) {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Reduces to: show the dialog when there is no loginListener, or when
                // checkRechargeAllowed rejects the total. For example, amount 2 and price 6 check
                // 12, and the dialog appears only if 12 is refused.
                if ((ApiConfig.loginListener != null && !ApiConfig.loginListener.checkRechargeAllowed(order.getAmount() * order.getPrice())) 
                        || ApiConfig.loginListener == null) {
                    showPaymentDialog(currentActivity, order, callBack);
                }
                // Runs whether or not the dialog was shown.
                PayFlow.reportOrderCreated(appContext, order);
            }
        });

    }

    public void onLoginFailed(String errorMsg) {
        // An empty message gives the generic text and reopens the account dialog. A non-empty
        // message goes to the callback and the log only, without any dialog.
        if (TextUtils.isEmpty(errorMsg)) {
            callBack.failed(BaseCallBack.LOGIN_FAIL, "登录失败");
            showAccountDialog();
        } else {
            callBack.failed(BaseCallBack.LOGIN_FAIL, errorMsg);
            Logger.logInfo("loginFail2", errorMsg);
        }
    }

    public void showAccountDialog() {
        // check if there is a login dialog
        // if there is not , then show it.
        if (LoginDialog.instance == null || !LoginDialog.instance.isShowing()) {
            new LoginDialog(currentActivity).show();
        }
    }

    public void showOnlineDialog(int code) {
        String title = "";
        String message = "";
        String closeButtonTxt = "";
        // The zz_online_15 strings are defaults that each known code overrides. 263 replaces only
        // the title, while 265, 272 and 261 replace both the title and the message. 262 and
        // unknown codes keep the defaults.
        title = CommonUtils.getStringRes(AccountStore.getResourceId("zz_online_15", "string", currentActivity));
        message = CommonUtils.getStringRes(AccountStore.getResourceId("zz_online_15_msg", "string", currentActivity));
        closeButtonTxt = CommonUtils.getStringRes(AccountStore.getResourceId("zz_sign_out", "string", currentActivity));
        if (code == 263){
            title = CommonUtils.getStringRes(AccountStore.getResourceId("zz_online_3", "string", currentActivity));
        }
        if (code == 265){
            title = CommonUtils.getStringRes(AccountStore.getResourceId("zz_online_time_msg", "string", currentActivity));
            message = CommonUtils.getStringRes(AccountStore.getResourceId("zz_online_time", "string", currentActivity));
        }

        if (code == 272){
            title = CommonUtils.getStringRes(AccountStore.getResourceId("zz_online_15_day", "string", currentActivity));
            message = CommonUtils.getStringRes(AccountStore.getResourceId("zz_online_15_day_msg", "string", currentActivity));
        }
        if (code == 261){
            title = CommonUtils.getStringRes(AccountStore.getResourceId("zz_online_1", "string", currentActivity));
            message = CommonUtils.getStringRes(AccountStore.getResourceId("zz_online_15_day_msg", "string", currentActivity));
        }
        // Not cancelable, so the only way out is the button, which finishes the activity and ends
        // the process with System.exit.
        final SimpleDialog dialog = new SimpleDialog(currentActivity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(closeButtonTxt, new SimpleDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                dialog.dismiss();
                currentActivity.finish();
                System.exit(0);
            }

        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public void releaseResources(Activity activity) {
        OverlayManager.getInstance().hide();
        OverlayManager.getInstance().release();
        StatReporter.verifyOrExit();
    }

    /**
     * @param activity
     * @param baseCallBack
     */
    public void startLogin(Activity activity, BaseCallBack baseCallBack) {
        // Stored before the permission request, because the callback's completeStartup reads
        // currentActivity and pendingStart.
        currentActivity = activity;
        callBack = baseCallBack;
        pendingStart = true;

        PermissionManager.getInstance().requestAuth(currentActivity,
                new PermissionManager.AuthCallback() {
                    @Override
                    public void onComplete() {
                        completeStartup();
                    }
                });
        // Cleared so that the status poll waits until the welcome flow marks the welcome as done.
        ApiConfig.isWelcomeDone = false;

        // Landscape, where width is greater than height, turns isLandscape on. onLogout uses
        // this flag to choose which menu fragment to dismiss.
        if (DeviceInfo.getScreenWidth(activity) > DeviceInfo.getScreenHeight(activity)) {
            ApiConfig.isLandscape = true;
        } else {
            ApiConfig.isLandscape = false;
        }

        StatReporter.reportIfListed();
    }

    public void showExitDialogSafely() {
        if (currentActivity == null) {
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showExitDialog(currentActivity);
            }
        });
    }

    public void onPause(Activity activity) {
        // Marks the float window hidden. onResume sets it back to visible.
        ApiConfig.isFloatVisible = false;
        PayFlow.onPause(activity);
        OverlayManager.getInstance().hide();
        Logger.logInfo("==MainonDestroy", "onPause");
        SdkRequests.reportUsage(activity, 2);
        TimerHolder.cancelTimers();
    }

    public BaseCallBack getCallBack(){
        return callBack;
    }

    public void onResume(Activity activity) {
        PayFlow.onResume(activity);
        // A permission request is made on every resume. completeStartup does nothing unless
        // pendingStart is still armed, so repeated resumes do not repeat the setup.
        PermissionManager.getInstance().requestAuth(activity, new PermissionManager.AuthCallback() {
            @Override
            public void onComplete() {
                completeStartup();
            }
        });
        OverlayManager.getInstance().resume();
        ApiConfig.isFloatVisible = true;
        Logger.logInfo("==MainonDestroy", "onResume");
        SdkRequests.reportInstall(activity);
        HttpClient.dismissLoading();
    }

    public int getStatus() {
        // Returns ApiConfig.realAge unchanged.
        return ApiConfig.realAge;
    }

    public User getCurrentUser() {
        // Returns null whenever isUserLoggedIn fails, so a partly filled user is never returned.
        return isUserLoggedIn() ? ApiConfig.currentUser : null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void hideFloatMenu() {
        OverlayManager.getInstance().hide();
    }

    public void initHandler() {
        // The no-argument Handler binds to the looper of the thread that calls initHandler, so the
        // toasts and dialogs below run on that thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int code = msg.what;
                // Codes handled: 256 shows a toast, 257 shows the account dialog, 264 is ignored,
                // 261, 262, 263, 265 and 272 show the online dialog, 288 reports an order, and 289
                // restores activities. Any other code is ignored.
                if (code == 256) {
                    String txt = (String) msg.obj;
                    if (!TextUtils.isEmpty(txt)) {
                        // Cancelling first lets a fast series of messages replace each other
                        // instead of queueing toasts.
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(appContext.getApplicationContext(), txt, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else if (code == 257) {
                    showAccountDialog();
                } else if (code == 264) {
                    // 不处理
                } else if (code == 262
                        || code == 261
                        || code == 263
                        || code == 265
                        || code == 272) {//登入异常
                    showOnlineDialog(code);
                } else if (code == 288) {
                    // obj must be an Order here, and a null one is skipped. The pay success report
                    // is sent only when DateUtils.isRegisteredToday is true, while the pay event
                    // is reported for every order.
                    Order order = (Order) msg.obj;
                    if (order != null) {
                        if (DateUtils.isRegisteredToday()) {
                            PayFlow.reportPaySuccess(appContext, order);
                        }
                        PayFlow.reportPayEvent(appContext, order);
                    }
                } else if (code == 289) {
                    UpdateManager.getInstance().restoreActivities();
                }
            }
        };
    }

    public boolean isUserLoggedIn() {
        // All three must be present, and an empty user id or token counts as missing.
        if (ApiConfig.currentUser == null || TextUtils.isEmpty(ApiConfig.currentUser.getUserId())
                || TextUtils.isEmpty(ApiConfig.currentUser.getToken())) {
            return false;
        }
        return true;
    }

    public void showVerifyDialog() {
        // One-key verification is used only when both checks pass. Otherwise the account dialog is
        // shown, and onResult here does nothing with its result.
        if (OneKeyLoginHelper.loginEnabled && OneKeyLoginHelper.isVerifyEnabled(currentActivity)) {
            // show oky verify dialog
            new OneKeyLoginHelper(currentActivity,
                    0, 0, new SdkRequests.UploadCallback() {
                        @Override
                        public void onResult(String result) {

                        }
                    });
        } else {
            showAccountDialog();
        }
    }

    /**
     * Starts a one-second timer that fires right away and counts up in retryCount. It stops and
     * calls restartLogin as soon as isWelcomeDone is true, or on the 11th tick if it never
     * becomes true. retryCount is reset here, so calling this again while an old timer still runs
     * makes both timers share the counter.
     */
    public void startStatusPolling() {// 每秒检查一次，最多10次
        // The first tick runs at 0 ms. With no welcome ad, isWelcomeDone is already true and the
        // poll ends on tick 1. If the flag never turns true, ticks 1 to 10 return, and the 11th
        // tick, about 10 seconds in, calls restartLogin.
        retryCount = 0;
        final Timer pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int count = ++retryCount;
                boolean exit = ApiConfig.isWelcomeDone || (count > 10);
                if (!exit) {
                    return;
                }
                pollTimer.cancel();
                restartLogin();
            }
        }, 0, 1000);
    }

    /**
     * Counter shared by all poll timers, reset in startStatusPolling.
     */
    int retryCount = 0;

    public void onLoginCancel() {
        sendToast("登录取消");
    }

    public void onAccountInvalid() {
        // The empty string sends onLoginFailed down its generic branch, which also reopens the
        // account dialog.
        onLoginFailed("");
    }

    public void onLogout() {
        // Reports LOGIN_SWITCH and reattaches the overlay. isLandscape, set in startLogin, decides
        // which static menu fragment is dismissed.
        ApiConfig.isPaying = false;
        callBack.failed(BaseCallBack.LOGIN_SWITCH, "退出登录");
        showFloatWindow();
        if (ApiConfig.isLandscape) {
            PopMenuLauncher.fragment.dismiss();
        } else {
            NameDialogLauncher.fragment.dismiss();
        }
    }

    public void showFloatWindow() {
        // Posting to the UI thread lets timer threads such as the one in restartLogin call this.
        if (currentActivity == null) {
            return;
        }
        // 显示在主线程
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OverlayManager.getInstance().attach(currentActivity);
            }
        });
    }

    public void showAccountDialogAsync() {
        // Goes through handler code 257, so any thread can ask for the account dialog.
        uiHandler.sendEmptyMessage(257);
    }

    public void startWelcomeFlow() {
        Logger.logInfo("isFristWelcome=", ApiConfig.isFirstWelcome + "");
        // Runs the setup at once if startLogin armed it and permission is already handled.
        // Otherwise this call does nothing and the timer below waits.
        completeStartup();

        // Polls once a second until isStartupDone turns true. Only completeStartup sets it, once
        // pendingStart was set by startLogin and the permission callback has run. Until that
        // happens this timer keeps running, and it cancels itself only after the flag is seen.
        final Timer welcomeTimer = new Timer();
        welcomeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!ApiConfig.isStartupDone) {
                    return;
                }
                // The timer stops on the first tick that sees the flag. The remaining work is
                // posted to the UI thread.
                welcomeTimer.cancel();
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A welcome ad image that is empty or equals the text "null" counts as no
                        // welcome ad. In that case the welcome is marked done, so the later
                        // status poll ends on its first tick.
                        if (!CommonUtils.isEmpty(ApiConfig.welcomeAdImageUrl) && !CommonUtils.toSafeString(ApiConfig.welcomeAdImageUrl).equals("null")) {
                            // Needs a first welcome and position "2". When an ad exists but either
                            // test fails, control falls through to startStatusPolling with
                            // isWelcomeDone left unchanged, so the poll can run until its 11th
                            // tick.
                            if ((ApiConfig.isFirstWelcome)
                                    && ApiConfig.welcomeAdPosition.equals("2")
                                    && !CommonUtils.isEmpty(ApiConfig.welcomeAdImageUrl)
                                    && !CommonUtils.toSafeString(ApiConfig.welcomeAdImageUrl).equals("null")){
                                // Cleared before launching, so a later welcome flow does not open
                                // the screen again. The return also skips startStatusPolling.
                                ApiConfig.isFirstWelcome = false;
                                Intent intent = new Intent(currentActivity, ZzWelcomeActivity.class);
                                currentActivity.startActivity(intent);
                                return;
                            }
                        } else {
                            ApiConfig.isWelcomeDone = true;
                        }
                        startStatusPolling();

                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * A click passes only when at least 1000 ms have gone by since the last accepted click.
     * lastClickTime starts at 0, so the first click passes. Example: clicks at t, t+400 and t+1200
     * give two accepted clicks, at t and t+1200. The rejected click does not update the time, so
     * t+1200 is measured from t.
     */
    public static abstract class DebouncedClickListener implements View.OnClickListener {

        // 最近一次点击的时间
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // 两次点击间隔不小于1秒，则为有效点击
            if ((currentTime - lastClickTime) >= 1000) {
                lastClickTime = currentTime;
                onDebouncedClick(v);
            }
        }

        /**
         * Subclasses put their click handling here, and it is reached only for accepted clicks.
         */
        public abstract void onDebouncedClick(View v);
    }

}
