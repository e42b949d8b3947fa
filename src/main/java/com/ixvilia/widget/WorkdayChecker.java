/*
 * Decides whether the current time is in the 20:00 to 21:00 hour on a Friday, a weekend day or a
 * day a remote holiday service marks as non-working, and answers through WorkdayCallback.
 * checkWorkday answers false outside that hour, true on Friday to Sunday, and otherwise queries
 * the remote service for today's date. Each true answer also schedules a one-shot timer for 21:00
 * today that posts message 265 through SdkManager. The static timer and task are shared across
 * calls, so a new schedule replaces the previous one.
 */
package com.ixvilia.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import com.ixvilia.SdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WorkdayChecker {
    private static Timer timer;
    private static TimerTask timerTask;

    /**
     * 请求工作日并通过回调返回结果
     */
    private static void queryWorkday(WorkdayCallback callback) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("https://api.apihubs.cn/holiday/get?field=workday&date=");
        buffer.append(DateUtils.todayDate());
        String url = buffer.toString().replace("https://api.apihubs.cn/holiday/get?field=workday&date=",
                "https://api.apihubs.cn/holiday/get?field=workday&date=");
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // The response must contain data.list; a first item whose workday field equals
                    // 2 counts as a holiday, while any other value, an empty list or a missing
                    // field gives false.
                    JSONObject jobj = new JSONObject(s);
                    JSONArray jArr = jobj.getJSONObject("data")
                            .getJSONArray("list");
                    if (jArr != null
                            && jArr.length() >= 1
                            && jArr.getJSONObject(0).getInt(
                            "workday") == 2) {
                        // 调用回调方法返回结果
                        callback.onResult(true);
                        // 安排在21点执行的定时任务
                        scheduleDailyTask();
                    } else {
                        callback.onResult(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(false);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network failure also answers false; a cancelled request triggers no callback.
                callback.onResult(false);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 检查周末或节假日
     * 仅在20:00-21:00之间检查，其余时间返回false
     */
    public static void checkWorkday(WorkdayCallback callback) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // The window covers 20:00 through 20:59 local time; at 21:05 the callback gets false
        // immediately.
        if (hour < 21 && hour >= 20) {
            // 周五、周六、周日
            int weekday = cal.get(Calendar.DAY_OF_WEEK);
            // Friday, Saturday and Sunday answer true without a network request.
            if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY || weekday == Calendar.FRIDAY){
                callback.onResult(true);
                scheduleDailyTask();
            } else {
                // 查询工作日
                queryWorkday(callback);
            }

        } else {
            callback.onResult(false);
        }
    }

    /**
     * 安排在今天21点执行一次的定时任务
     */
    private static void scheduleDailyTask() {
        try {
            long now = (new Date()).getTime();
            SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            // DateUtils.todayDate must return yyyyMMdd for this pattern to parse; a mismatch
            // throws ParseException and the catch skips scheduling.
            Date date = sdf.parse(DateUtils.todayDate() + " 21:00:00");
            // Delay until 21:00 today in milliseconds, so at 20:30 it is 1,800,000. A holiday
            // response arriving after 21:00 makes it negative, Timer.schedule then throws
            // IllegalArgumentException, and the catch skips the task.
            long y= date.getTime() - now;
            // The static timer is replaced on each call, and any earlier timer is cancelled
            // here. The task cancels its timer after the first run, so the long period never
            // repeats.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                public void run() {
                    SdkManager.getInstance().postMessageOnce(265);
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };
            timer.schedule(timerTask, y, 100000000L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * isHoliday is true only when the day qualifies and the hour is inside the window.
     */
    public interface WorkdayCallback {
        void onResult(boolean isHoliday);
    }
}
