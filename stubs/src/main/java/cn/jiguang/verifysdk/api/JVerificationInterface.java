/*
 * Stand-in for the JiGuang JVerification SDK's JVerificationInterface (carrier one-key login, not
 * served by any registry). Answers are posted to the main looper, like the real asynchronous SDK.
 *
 * The device can do one-key login (checkVerifyEnable) when the active network is connected mobile
 * data and the SIM is ready. Codes: init 8000; preLogin 7000; loginAuth 6000 with a login token
 * and the operator "CM"; 2016 when there is no mobile data.
 *
 * Login token: "jv-" + Base64 (URL-safe, no padding) of the device's number as UTF-8
 * (TelephonyManager.getLine1Number(); "" when unknown or not permitted) + "." + a random UUID.
 * The stand-in server for api.verification.jpush.cn decodes the part between "jv-" and "." to find
 * the phone.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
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

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener, AuthPageEventListener eventListener) {
        final boolean enabled = checkVerifyEnable(context);
        final String token = enabled ? loginToken(context) : null;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    listener.onResult(6000, token, "CM");
                } else {
                    listener.onResult(2016, "no mobile data", "");
                }
            }
        });
    }

    public static void dismissLoginAuthActivity() {
        // There is no authorisation page to close.
    }

    private static String loginToken(Context context) {
        String number = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String line1 = telephony.getLine1Number();
            if (line1 != null) {
                number = line1;
            }
        } catch (SecurityException e) {
            number = "";
        }
        String encoded = Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return "jv-" + encoded + "." + UUID.randomUUID();
    }
}
