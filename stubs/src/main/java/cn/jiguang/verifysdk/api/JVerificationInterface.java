/*
 * Stand-in for the JiGuang JVerification SDK's JVerificationInterface (carrier one-key login, not
 * served by any registry). Answers are posted to the main looper, like the real asynchronous SDK.
 *
 * The device can do one-key login (checkVerifyEnable) when the active network is connected mobile
 * data and the SIM is ready. Codes: init 8000; preLogin 7000; loginAuth shows the authorisation
 * page (a Dialog built from the JVerifyUIConfig, drawables named as the config names them), whose
 * button answers 6000 with a login token and the operator "CM", and whose closing by the player
 * answers 6002; 2016 when there is no mobile data.
 *
 * Login token: "jv-" + Base64 (URL-safe, no padding) of the device's number as UTF-8
 * (TelephonyManager.getLine1Number(); "" when unknown or not permitted) + "." + a random UUID.
 * The stand-in server for api.verification.jpush.cn decodes the part between "jv-" and "." to find
 * the phone.
 */
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JVerificationInterface {
    public static volatile boolean debugMode;
    public static volatile JVerifyUIConfig portraitConfig;
    public static volatile JVerifyUIConfig landscapeConfig;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context, final RequestCallback<String> callback) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(8000, "init success");
            }
        });
    }

    /** True when the active network is connected mobile data and the SIM is ready. */
    public static boolean checkVerifyEnable(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network == null || !network.isConnected() || network.getType() != ConnectivityManager.TYPE_MOBILE) {
                return false;
            }
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * timeoutMs is ignored in this stub and the answer is posted at once, while the real SDK gives
     * up on its pre-login request after that many milliseconds.
     */
    public static void preLogin(Context context, int timeoutMs, final PreLoginListener listener) {
        final boolean enabled = checkVerifyEnable(context);
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    listener.onResult(7000, "preLogin success");
                } else {
                    listener.onResult(2016, "no mobile data");
                }
            }
        });
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    /**
     * Shows the authorisation page (portrait or landscape config, as the activity stands). Its
     * button answers 6000 with a login token while the privacy box is checked (else the config's
     * hint toast); back, or a custom view made with finishOnClick, closes it and answers 6002.
     * autoFinish closes it on 6000, else dismissLoginAuthActivity does.
     */
    public static void loginAuth(final Context context, final boolean autoFinish, final VerifyListener listener, AuthPageEventListener eventListener) {
        // eventListener is never called in this stub, while the real SDK reports the authorisation
        // page's events to it.
        final boolean enabled = checkVerifyEnable(context);
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    showAuthPage((Activity) context, autoFinish, listener);
                } else {
                    listener.onResult(2016, "no mobile data", "");
                }
            }
        });
    }

    private static Dialog authPage;

    private static void showAuthPage(final Activity activity, final boolean autoFinish, final VerifyListener listener) {
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        JVerifyUIConfig config = landscape && landscapeConfig != null ? landscapeConfig : portraitConfig;
        // Only some of the config is used here: the background, the number colour, the button's
        // text, colour and image, the privacy box and its first term, the hint toast and the
        // custom views. Offsets, sizes, the dialog theme, the slogan colour and a hidden nav or
        // logo have no effect, unlike on the real page.
        final Map<String, Object> ui = config == null ? new HashMap<String, Object>() : config.settings;
        final Dialog page = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(drawable(activity, ui.get("authBGImgPath")));
        TextView number = new TextView(activity);
        String line1 = phoneNumber(activity);
        number.setText(line1.length() == 11 ? line1.substring(0, 3) + "****" + line1.substring(7) : line1);
        if (ui.get("numberColor") != null) {
            number.setTextColor((Integer) ui.get("numberColor"));
        }
        root.addView(number);
        Button login = new Button(activity);
        login.setText(ui.get("logBtnText") != null ? (String) ui.get("logBtnText") : "一键登录");
        login.setBackgroundResource(drawable(activity, ui.get("logBtnImgPath")));
        if (ui.get("logBtnTextColor") != null) {
            login.setTextColor((Integer) ui.get("logBtnTextColor"));
        }
        root.addView(login);
        final CheckBox privacy = new CheckBox(activity);
        String[] terms = (String[]) ui.get("appPrivacyOne");
        privacy.setText(terms != null ? "同意《" + terms[0] + "》" : "同意服务条款");
        StateListDrawable box = new StateListDrawable();
        box.addState(new int[] {android.R.attr.state_checked}, activity.getResources().getDrawable(drawable(activity, ui.get("checkedImgPath"))));
        box.addState(new int[0], activity.getResources().getDrawable(drawable(activity, ui.get("uncheckedImgPath"))));
        privacy.setButtonDrawable(box);
        privacy.setChecked(Boolean.TRUE.equals(ui.get("privacyState")));
        root.addView(privacy);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object[] hint = (Object[]) ui.get("hintToast");
                if (!privacy.isChecked()) {
                    if (hint != null && Boolean.TRUE.equals(hint[0])) {
                        ((Toast) hint[1]).show();
                    }
                    return;
                }
                if (autoFinish) {
                    closeAuthPage();
                }
                listener.onResult(6000, loginToken(activity), "CM");
            }
        });
        List<?> customViews = (List<?>) ui.get("customViews");
        for (Object entry : customViews == null ? new ArrayList<Object>() : customViews) {
            final List<?> custom = (List<?>) entry;
            View view = (View) custom.get(0);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((JVerifyUIClickCallback) custom.get(2)).onClicked(activity, v);
                    if (Boolean.TRUE.equals(custom.get(1))) {
                        page.cancel();
                    }
                }
            });
            root.addView(view);
        }
        page.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                authPage = null;
                listener.onResult(6002, "cancelled by the user", "CM");
            }
        });
        page.setContentView(root);
        authPage = page;
        page.show();
    }

    /** The drawable resource of that name, 0 when there is none. */
    private static int drawable(Context context, Object name) {
        return name == null ? 0 : context.getResources().getIdentifier((String) name, "drawable", context.getPackageName());
    }

    private static void closeAuthPage() {
        if (authPage != null) {
            authPage.dismiss();
            authPage = null;
        }
    }

    public static void dismissLoginAuthActivity() {
        post(new Runnable() {
            @Override
            public void run() {
                closeAuthPage();
            }
        });
    }

    /** The device's number (TelephonyManager.getLine1Number()); "" when unknown or not permitted. */
    private static String phoneNumber(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String line1 = telephony.getLine1Number();
            return line1 == null ? "" : line1;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String loginToken(Context context) {
        String number = phoneNumber(context);
        String encoded = Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return "jv-" + encoded + "." + UUID.randomUUID();
    }
}
