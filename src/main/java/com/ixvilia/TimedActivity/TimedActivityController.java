package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.content.Context;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.ActivityReceiveInfo;
import com.ixvilia.bean.ActivityWelfareInfo;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.Logger;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * Server side of the timed welfare: fetches the current activity after login and starts its
 * manager, reports the manager's states, and claims the prize of the chosen option.
 */
public class TimedActivityController {

    /**
     * GET welfareActivityUrl (game_id, state); the answer's data is the activity or null. It is
     * stored with ActivityWelfareInfo.setInstance; a valid activity (an id) that was not closed
     * gets a new TimedWelfareManager on the UI thread of the current activity.
     */
    public static void notifyStatus(final Context context, int state) {
        RequestParams params = new RequestParams(ApiConfig.welfareActivityUrl);
        params.addQueryStringParameter("game_id", ApiConfig.gameId);
        params.addQueryStringParameter("state", String.valueOf(state));
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                // If parsing fails, info stays null and is still passed to setInstance below.
                ActivityWelfareInfo info = null;
                try {
                    info = JsonUtil.fromJson(result, ActivityWelfareInfo.class);
                } catch (Exception e) {
                    Logger.logError("welfare", "bad activity: " + result);
                }
                // This runs before any check, so an empty, invalid or closed answer is handed to
                // setInstance as well.
                ActivityWelfareInfo.setInstance(info);
                // There is no welfare this time if the activity has no id, or if it is the one the
                // manager marked as closed.
                if (info == null || CommonUtils.isEmpty(info.getId())
                        || info.getId().equals(TimedWelfareManager.closedActivityId)) {
                    return;
                }
                // The SDK's current activity comes first. The context is used only when it is an
                // Activity. With neither, no manager is created.
                final Activity activity = SdkManager.currentActivity != null ? SdkManager.currentActivity
                        : (context instanceof Activity ? (Activity) context : null);
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new TimedWelfareManager(activity);
                    }
                });
            }
        });
    }

    /**
     * POST welfareStatusUrl (game_id, activity_id, state). State 2 (the start trigger fired)
     * starts the welfare when the answer's data has start=true; state 1 (closed or claimed) is
     * only reported.
     */
    public static void updateStatus(Activity activity, final int state) {
        // This falls back to the SDK's current activity. If host is still null, the state is
        // reported but a start is never run.
        final Activity host = activity != null ? activity : SdkManager.currentActivity;
        // The id is read from the stored activity when the call is made, not when the answer
        // arrives.
        final String activityId = CommonUtils.toSafeString(ActivityWelfareInfo.getInstance().getId());
        RequestParams params = new RequestParams(ApiConfig.welfareStatusUrl);
        params.addBodyParameter("game_id", ApiConfig.gameId);
        params.addBodyParameter("activity_id", activityId);
        params.addBodyParameter("state", String.valueOf(state));
        HttpClient.request(HttpMethod.POST, host, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                // Only state 2 can start anything. It also needs a host to run on and an answer
                // with start=true.
                if (state != 2 || host == null || !startAllowed(result)) {
                    return;
                }
                final TimedWelfareManager manager = TimedWelfareManager.instance;
                // Nothing starts if there is no manager, or if this activity was closed while the
                // request was pending.
                if (manager == null || activityId.equals(TimedWelfareManager.closedActivityId)) {
                    return;
                }
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer manager (a new login) replaces this one; start only the current.
                        if (manager == TimedWelfareManager.instance) {
                            manager.startWelfare();
                        }
                    }
                });
            }
        });
    }

    /**
     * POST welfareReceiveUrl (game_id, activity_id, option); the answer's data is the prize.
     * The callback gets it on the UI thread, or null when the claim failed.
     */
    public static void requestPrize(Activity activity, String activityId, int option,
                                    final TimedWelfareManager.ReceiveCallback cb) {
        // Host may be null. In that case deliver runs the callback on the thread that delivered
        // the HTTP answer.
        final Activity host = activity != null ? activity : SdkManager.currentActivity;
        RequestParams params = new RequestParams(ApiConfig.welfareReceiveUrl);
        params.addBodyParameter("game_id", ApiConfig.gameId);
        params.addBodyParameter("activity_id", CommonUtils.toSafeString(activityId));
        params.addBodyParameter("option", String.valueOf(option));
        HttpClient.request(HttpMethod.POST, host, params, true, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                // A parse failure gives null, the same answer as a failed claim.
                ActivityReceiveInfo info = null;
                try {
                    info = JsonUtil.fromJson(result, ActivityReceiveInfo.class);
                } catch (Exception e) {
                    Logger.logError("welfare", "bad prize: " + result);
                }
                deliver(host, cb, info);
            }

            @Override
            public void onError2(String msg, int code) {
                // Errors are answered with null rather than dropped, so the caller hears back
                // either way.
                deliver(host, cb, null);
            }
        });
    }

    private static void deliver(Activity host, final TimedWelfareManager.ReceiveCallback cb,
                                final ActivityReceiveInfo info) {
        if (cb == null) {
            return;
        }
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                cb.onReceive(info);
            }
        };
        // Without a host, the callback runs on the current thread and not on the UI thread.
        if (host != null) {
            host.runOnUiThread(answer);
        } else {
            answer.run();
        }
    }

    /** data {"start": true} allows the start. */
    private static boolean startAllowed(String data) {
        try {
            // A missing start key gives false, and so does text that is not a JSON object.
            return new JSONObject(data).optBoolean("start");
        } catch (Exception e) {
            return false;
        }
    }
}
