package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.community.PublishFragment;
import com.ixvilia.core.LocalPhoneTimer;
import com.ixvilia.SdkManager;
import com.ixvilia.TimedActivity.TimedWelfareManager;
import com.ixvilia.bean.Tips;
import com.ixvilia.account.SetUpFragment;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.floatmenu.NameDialogLauncher;
import com.ixvilia.floatmenu.PopMenuLauncher;
import com.ixvilia.floatmenu.UserCenterFragment;
import com.ixvilia.http.HttpClient;
import com.ixvilia.login.AccountStore;
import com.ixvilia.login.LoginDialog;
import com.ixvilia.login.QqLogin;
import com.ixvilia.login.WeChatLogin;
import com.ixvilia.online.UpdateManager;
import com.ixvilia.overlay.OverlayManager;
import com.ixvilia.widget.ApiConfig;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The host's part under Robolectric: launches the game as the launcher would, grants what a
 * player grants, starts the app's own activities when the app asks for them, and lets time pass
 * (the main looper runs while the stand-in server answers on other threads).
 */
public class Device {
    /**
     * Granted at every launch, before the game activity is created.
     */
    public static final String[] PLAYER_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public final StandInServer server = StandInServer.start();
    public final List<Activity> started = new ArrayList<>();
    public ActivityController<AppActivity> game;
    /** Print each dialog and toast the app shows, and each activity it starts. */
    public boolean narrate;
    private int dialogsSeen;
    private int toastsSeen;
    /** Scripts the engine was told before this device started (an earlier test's). */
    private final int scriptsBefore = Cocos2dxJavascriptJavaBridge.scripts().size();

    /**
     * Taps the game's icon: the application is already created; the game activity starts. The
     * phone is on Wi-Fi (Robolectric's default is mobile data with a ready SIM), and its package
     * manager answers the app's own icon (Robolectric's default is the system's default icon).
     */
    public AppActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grant before the activity is built, so its start finds them granted.
        shadowOf(app).grantPermissions(PLAYER_PERMISSIONS);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getResources().getDrawable(app.getApplicationInfo().icon, null));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, like a launch from the home screen.
        game = Robolectric.buildActivity(AppActivity.class, launcher).setup();
        started.add(game.get());
        // The game shows its loading screen while the SDK reads its settings from the server.
        waitUntil("the SDK's settings", 10000, () -> server.last("/config/third-login-key") != null
                && QqLogin.appId.equals(server.qqAppId) && ApiConfig.sdkInitialized == server.trialSwitch);
        return game.get();
    }

    /** Switches the phone to mobile data with its SIM card of that number, which carrier one-key login needs. */
    public void useMobileData(String number) {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // One-key login reads the SIM's number from the TelephonyManager.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    private static void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type replaces the active one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * After a test: the server's state and the SDK's static settings go back to their starting
     * values, so the next test's start reads them afresh; windows the SDK keeps in static fields
     * are closed while this test's main looper still runs.
     */
    public static void forget() {
        // Answers still on their way belong to this run: they arrive before its state is reset,
        // not in the next run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Windows are closed before the reset, while this test's looper can still run their
        // dismissal.
        HttpClient.dismissLoading();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        LocalPhoneTimer.stopTimer();
        stopTimers();
        OverlayManager.getInstance().release();
        // The server is reset only after late answers have drained, so none of them sees the reset
        // state.
        StandInServer.start().reset();
        // Each value here must equal its starting value; a new static setting the SDK keeps must
        // be added here too.
        QqLogin.appId = "";
        WeChatLogin.appId = "";
        WeChatLogin.appSecret = "";
        ApiConfig.sdkInitialized = false;
        ApiConfig.welcomeAdImageUrl = "";
        ApiConfig.welcomeAdPosition = "";
        ApiConfig.exitAdLinkUrl = "";
        ApiConfig.currentUser = null;
        ApiConfig.userId = "";
        ApiConfig.realAge = 0;
        ApiConfig.loginListener = null;
        ApiConfig.trackingReportEnabled = false;
        LoginDialog.instance = null;
        // Reflection by field name: renaming the field fails every test's reset with an
        // AssertionError.
        setField(AccountStore.class, null, "loginHintDialog", null);
        setField(SdkManager.class, SdkManager.getInstance(), "requesting", false);
        Tips.setTips(null);
        if (TimedWelfareManager.instance != null) {
            TimedWelfareManager.instance.release();
            TimedWelfareManager.instance = null;
        }
        UpdateManager updates = UpdateManager.getInstance();
        // Pending work left from this run must not run at the next test's start.
        updates.loginPending = updates.showFloatPending = updates.resumePending = updates.activityInitPending = false;
        PopMenuLauncher.fragment = null;
        NameDialogLauncher.fragment = null;
        UserCenterFragment.instance = null;
        SetUpFragment.instance = null;
        SetUpInfo.setInstance(null);
        GiftInfo.giftInfos = null;
        ApiConfig.showCommunityLoading = true;
        PublishFragment.instance = null;
    }

    /**
     * The app's process ends between two runs, and its java.util.Timer threads with it; left
     * running, a timer of this run (the welcome poll, the auto-login) would act in the next.
     */
    @SuppressWarnings("removal")
    private static void stopTimers() {
        // java.util.Timer threads are named "Timer-" plus a number by default; a timer given
        // another name is not stopped.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                thread.stop();
            }
        }
    }

    /** Sets a field the SDK keeps to itself (its own state between two tests). */
    private static void setField(Class<?> type, Object owner, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action and returns the status it passed to System.exit (trapped). */
    public static int exitStatusOf(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Every permission passes except exit, so code run with this manager in place is otherwise
        // unaffected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Throws instead of exiting, which ends the action and carries the status out.
                throw new ExitTrapped(status);
            }
        });
        try {
            action.run();
        } catch (Throwable thrown) {
            // The app may wrap the trap in another exception, so the whole cause chain is
            // searched.
            for (Throwable cause = thrown; cause != null; cause = cause.getCause()) {
                if (cause instanceof ExitTrapped) {
                    return ((ExitTrapped) cause).status;
                }
            }
            // Any other failure is passed on unchanged.
            throw thrown;
        } finally {
            // Restored on every path, including after the trap.
            System.setSecurityManager(previous);
        }
        // Reached only when the action returned without calling System.exit.
        throw new AssertionError("System.exit was not called");
    }

    private static class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }

    /** The scripts the game was told since this device started, oldest first. */
    public List<String> scripts() {
        List<String> all = Cocos2dxJavascriptJavaBridge.scripts();
        // The list is shared by all tests; this view skips what earlier tests told the engine.
        return all.subList(scriptsBefore, all.size());
    }

    /** Whether the game was told a script that starts with prefix since this device started. */
    public boolean heard(String prefix) {
        for (String script : scripts()) {
            if (script.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The game asks the SDK to log in (after launch); the player logs in with an account and
     * password in LoginDialog. Returns once the game heard of the login.
     */
    public void logIn(String account, String password) throws Exception {
        AndroidBrige.login();
        waitUntil("the login dialog", 30000, () -> LoginDialog.instance != null && LoginDialog.instance.isShowing());
        Dialog dialog = LoginDialog.instance;
        type(dialog, "zz_et_account", account);
        type(dialog, "zz_et_pwd", password);
        ((CheckBox) view(dialog, "zz_chAgree")).setChecked(true);
        tap(dialog, "zz_btn_login");
        waitUntil("the game to hear of the login", 10000, () -> heard("cc.fy.userMgr.loginSuccess(true"));
    }

    /** The view of the dialog with the id resource of that name. */
    public static <T extends View> T view(Dialog dialog, String idName) {
        return view(dialog.getWindow().getDecorView(), idName);
    }

    /** The view in the tree with the id resource of that name. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(View root, String idName) {
        Context context = root.getContext();
        // An unknown name resolves to id 0, which finds no view and fails below.
        View view = root.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + idName + " in " + root);
        }
        return (T) view;
    }

    /** The player types text into the dialog's field. */
    public static void type(Dialog dialog, String idName, String text) {
        ((EditText) view(dialog, idName)).setText(text);
    }

    /** The player taps the dialog's view. */
    public static void tap(Dialog dialog, String idName) {
        View view = view(dialog, idName);
        // Like a player, a tap only reaches a view that is shown.
        if (!view.isShown()) {
            throw new AssertionError(idName + " is not shown");
        }
        view.performClick();
    }

    /** The player taps the view of the dialog that shows that text. */
    public static void tapText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(dialog.getWindow().getDecorView()));
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden view and everything under it is skipped; the first match in depth-first order
        // wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the app until the condition holds; fails after the timeout. */
    public void waitUntil(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        // Wall-clock timeout; the condition is checked before the first step, so a condition that
        // already holds returns at once.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Lets the app run for a while. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private void step() throws InterruptedException {
        // Each step runs 50 ms of main-looper time, then sleeps 50 ms of real time so the server
        // threads can answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        startRequestedActivities();
        if (narrate) {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // dialogsSeen keeps its place across steps, so each dialog is printed once.
            for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
                Dialog dialog = dialogs.get(dialogsSeen);
                System.out.println("[app] shows " + dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView()));
            }
            if (toastsSeen < ShadowToast.shownToastCount()) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("[app] toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        Thread.sleep(50);
    }

    /** Starts the activities of this app that the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private void startRequestedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every pending start; activities of other packages are only logged, never started.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                System.out.println("[device] outside this app: " + intent);
                continue;
            }
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // setup() brings the activity to resumed, as the system would.
                started.add(Robolectric.buildActivity(type, intent).setup().get());
                if (narrate) {
                    System.out.println("[device] started " + type.getSimpleName());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at; null once it is dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts a player sees in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty field shows its hint, in brackets so it can be told from typed text.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
