/*
 * Runs a timed welfare campaign over an Activity: the constructor reads the shared
 * ActivityWelfareInfo and, if there is time left, arms a one-shot trigger that reports status 2 to
 * TimedActivityController. startWelfare then shows the banner and float button and opens the
 * countdown dialog after delayMillis. The dialog's answer either closes the campaign or claims a
 * prize and shows a PrizeDialog. Timer tasks run off the UI thread and only post message codes to
 * the handler, which does the UI and status work. The static timer and instance fields are shared
 * state, so each new manager first cancels what an earlier one left running.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ixvilia.bean.ActivityReceiveInfo;
import com.ixvilia.bean.ActivityWelfareInfo;
import com.ixvilia.core.PayFlow;
import com.ixvilia.widget.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：限时福利管理类，具体含义见属性。
 * 使用：activity onCreate创建实例
 *
 */
public class TimedWelfareManager {
    /**
     * Receives the reply to TimedActivityController.requestPrize in claimPrize; the info may be
     * null, and claimPrize treats null or an empty prize id as no prize.
     */
    public interface ReceiveCallback{
        void onReceive(ActivityReceiveInfo receiveInfo);
    }
    /**
     * Used by both WelfareDialog and PrizeDialog; PrizeDialog's result value is ignored, and any
     * answer ends the campaign.
     */
    public interface ResultCallback {
        //result为-1表示关闭，否则为选中的选项
        void onResult(int result);
    }
    //当前选中的选项Index
    private int selectedOption = 0;
    //来源Activity
    private Activity activity;
    //全局实例，外部可以访问和调用
    public static TimedWelfareManager instance;
    //准备界面的显示延时，时间是一定的
    public int delayMillis = 5000;
    //定时器的重复间隔
    private int periodMillis = 60000000;
    //倒计时定时器
    private static TimerTask timerTask;
    /**
     * Static, so every instance shares one timer: the start trigger, the dialog delay and the
     * countdown each replace it, and cancelTimer stops whichever is current.
     */
    private static Timer timer;
    public ActivityWelfareInfo welfareInfo;
    /**
     * Reset to timer_seconds by computeStartDelay and scheduleTimer, and lowered by one on each
     * countdown tick.
     */
    public int remainingSeconds;
    //已经领取或者关闭过的福利活动id
    public static String closedActivityId = "";
    WelfareBanner banner;
    WelfareDialog dialog;
    WelfareFloatButton welfareButton;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the manager, so timer
     * threads post codes here and the UI work runs on that thread: 1 is the start trigger, 3 opens
     * the dialog, 5 claims, 6 ends the campaign.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendStatus(2);
                    break;
                case 3:
                    showDialog();//显示福利倒计时界面
                    break;
                case 5:
                    claimPrize();//领取奖励
                    break;
                case 6:
                    // Case 6 has no break, so after reporting status 1 it runs on into release.
                    sendStatus(1);
                case -1:
                    release();//释放资源
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 功能：构造函数，初始化各类资源
     */
    public TimedWelfareManager(Activity activity){
        this.activity = activity;
        // Replaces any earlier manager as the global instance.
        instance = this;
        closedActivityId = "";
        // No views exist yet in a new manager, so this mainly cancels the static timer an earlier
        // manager may have left scheduled.
        release();
        long delay = computeStartDelay();//计算启动延时
        // computeStartDelay returns -1 when the campaign is too close to its end, and then nothing
        // is scheduled.
        if (delay > -1) {
            scheduleTimer(delay,periodMillis);//若启动间隔有效，则启动定时器
        }
    }
    /**
     * 功能：计算特定时间的毫秒数
     * 使用：指定时间为空，则为系统当前时间
     */
    private long parseTimeOfDay(String timeOfDay) {
        // Parsing "HH:mm:ss" yields a date on the epoch day in the default time zone, so start,
        // end and now all carry the same zone offset, and their differences are plain time-of-day
        // gaps in milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        if (CommonUtils.isEmpty(timeOfDay))
            timeOfDay = formatter.format(new Date(System.currentTimeMillis()));
        try {
            Date date = formatter.parse(timeOfDay);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparsable text yields 0, and computeStartDelay uses it like any other parsed time.
            return 0;
        }
    }
    /**
     * 功能：具体定时器策略
     * 使用：定时功能
     */
    private void scheduleTimer(long delay,long period){
        // Each scheduling restarts the countdown from the configured length.
        remainingSeconds = welfareInfo.getTimer_seconds();
        timer = new Timer();
        timerTask =new TimerTask() {
            @Override
            public void run() {
                // A period of exactly 1000 selects countdown mode; with the default of 6 seconds
                // the ticks show 5, 4, 3, 2, 1, 0, and the sixth tick, after 6 s, cancels the
                // timer.
                if(period==1000) {
                    remainingSeconds --;
                    dialog.updateCountdown(remainingSeconds);
                    if (remainingSeconds > 0)
                        return;
                }
                else handler.sendEmptyMessage(1);
                cancelTimer();
            }
        };
        // The first run comes after delay ms and later runs every period ms until cancelled.
        timer.schedule(timerTask, delay, period);
    }
    /**
     * 功能：计算延时
     * 使用：如果距离结束时间过小（<60s），返回-1，取消本次弹出
     */
    private long computeStartDelay() {
        welfareInfo = ActivityWelfareInfo.getInstance();
        remainingSeconds = welfareInfo.getTimer_seconds();
        //指定时间转成毫秒（HH:mm:ss）
        long startTime = parseTimeOfDay(welfareInfo.getStart_time());
        long currentTime = parseTimeOfDay("");
        // Example: start 10:00:00 and now 09:59:00 give a delay of 60000 ms, and 55000 ms is
        // returned, so the trigger fires 5 s early; under 5 s away it fires at once.
        long startDelay = startTime - currentTime;
        if (startDelay > 0) {
            return Math.max(startDelay-delayMillis, 0);
        }
        long endTime = parseTimeOfDay(welfareInfo.getEnd_time());
        // Example: with end 12:00:00, the default 6 s countdown and now 11:58:00, 120000 - 5000 -
        // 6000 = 109000 ms is over a minute, so the trigger fires at once; at 11:59:00 it is 49000
        // ms and -1 is returned. A start time equal to now also comes here.
        if((endTime - currentTime-delayMillis- welfareInfo.getTimer_seconds()*1000)>60*1000)
            return 0;
        return -1;
    }
    /**
     * 功能：关闭定时器
     * 使用：定时任务每次发至即关闭，防止重复
     */
    private void cancelTimer() {
        // A cancelled Timer can't take new tasks, so every scheduling path builds a new Timer
        // instead of reusing this one.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * 功能：释放所有资源
     */
    public void release() {
        // Each part is null-checked, so release can run before any view exists and can run more
        // than once.
        if(dialog!=null)
            dialog.close();
        if(banner!=null&&banner.isShown()){
            banner.hide();
        }
        if(welfareButton!=null){
            welfareButton.hide();
        }
        cancelTimer();
    }

    /**
     * States sent here: 2 when the start trigger fires, 1 when the campaign is closed or finished.
     */
    public void sendStatus(int state){
        TimedActivityController.updateStatus(activity,state);
    }
    /**
     * The banner and float button are built once per manager and reused on later calls; the task
     * then opens the dialog through code 3.
     */
    public void startWelfare(){
        PayFlow.reportEvent(activity,"__welfareStart__");
        if(banner==null){
            banner = new WelfareBanner(activity,welfareInfo.getBanner_text());
        }
        if(welfareButton==null){
            welfareButton = new WelfareFloatButton(activity);
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its timer on its first run, so the dialog opens only once,
                // delayMillis after the start, unless release() cancelled the timer first.
                cancelTimer();
                handler.sendEmptyMessage(3);//显示福利倒计时界面
            }
        }, delayMillis, periodMillis);
    }
    /**
     * Needs startWelfare to have run first, since the banner and button are used without null
     * checks; it is reached only through code 3 posted by startWelfare's task.
     */
    public void showDialog() {
        banner.hide();
        welfareButton.hide();
        // A close (-1) records the id and ends the campaign through code 6; any other value is
        // stored as the chosen option and claimed through code 5.
        dialog = new WelfareDialog(activity, remainingSeconds, new ResultCallback() {
            @Override
            public void onResult(int result) {
                if(result==-1) {
                    closedActivityId = welfareInfo.getId();
                    PayFlow.reportEvent(activity,"__welfareClose__");
                    handler.sendEmptyMessage(6);//释放资源
                }else {
                    selectedOption = result;
                    handler.sendEmptyMessage(5);//领取福利
                }
            }
        });
        dialog.show();
        dialog.start();
        // The countdown's first tick comes one second after the dialog opens.
        scheduleTimer(1000,1000);//启动倒计时
    }
    public void claimPrize() {
        // Sends the option stored by the dialog callback; the reply is shown in a PrizeDialog, and
        // closing that dialog ends the campaign.
        TimedActivityController.requestPrize(activity,welfareInfo.getId(), selectedOption, new ReceiveCallback() {
            @Override
            public void onReceive(ActivityReceiveInfo receiveInfo) {
                new PrizeDialog(activity, receiveInfo, selectedOption, new ResultCallback() {
                    @Override
                    public void onResult(int result) {
                        // Only an empty claim marks the activity as closed; a real prize still
                        // ends the campaign through code 6.
                        if(receiveInfo==null||CommonUtils.isEmpty(receiveInfo.getPrize_id()))
                            closedActivityId = welfareInfo.getId();
                        handler.sendEmptyMessage(6);//释放资源
                        if(dialog!=null)
                            dialog.close();
                    }
                }).show();
            }
        });
    }
}
