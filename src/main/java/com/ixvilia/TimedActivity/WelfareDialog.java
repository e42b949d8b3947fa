/*
 * Runs the pick-a-bag countdown. The dialog opens with its options disabled. start() resets the
 * time and enables them, and the owner then feeds updateCountdown from a timer thread, with each
 * tick posted to the UI thread. Picking, giving up, the back key and time-out all go through
 * answer(), which lets only the first through. close() sets closed instead, so answer(), start()
 * and later ticks do nothing and the callback stays unanswered.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.bean.ActivityWelfareInfo;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

/**
 * The welfare countdown: the activity's name and description, the seconds left, and
 * {@link #OPTION_COUNT} lucky bags to pick from. Picking one answers its index (0-based); the
 * "放弃" button, the back key or the countdown reaching 0 answer -1. The callback is answered once.
 * close() only dismisses. updateCountdown comes from a Timer thread and posts to the UI thread.
 */
public class WelfareDialog extends BaseDialog {
    /**
     * findViews looks up one button per index, so the layout must define ids
     * zz_btn_welfare_option1 through zz_btn_welfare_option3 to match this count.
     */
    private static final int OPTION_COUNT = 3;

    private final Activity activity;
    private final int seconds;
    private final TimedWelfareManager.ResultCallback callback;
    private TextView titleText, descText, countdownText;
    private final Button[] optionButtons = new Button[OPTION_COUNT];
    private Button closeButton;
    /** The callback has been answered (option, close or time-out). */
    private volatile boolean answered;
    /** close() has been called; late countdown ticks are dropped. */
    private volatile boolean closed;

    public WelfareDialog(Activity activity, int seconds, TimedWelfareManager.ResultCallback callback) {
        super(activity);
        this.activity = activity;
        this.seconds = seconds;
        this.callback = callback;
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_welfare_dialog", "layout", activity);
    }

    @Override
    public void findViews() {
        // Width is 40% of the screen width in landscape and 80% in portrait, with height wrapped;
        // for example, a 2400 px landscape width gives 960 px.
        applyDefaultSize(ApiConfig.isLandscape ? RATIO_40 : RATIO_80, 0);
        titleText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_welfare_title", "id", activity));
        descText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_welfare_desc", "id", activity));
        countdownText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_welfare_countdown", "id", activity));
        for (int i = 0; i < OPTION_COUNT; i++) {
            // The lookup uses i + 1, so array index 0 is bound to zz_btn_welfare_option1, and the
            // index passed to answer() stays 0-based.
            optionButtons[i] = (Button) findViewById(AccountStore.getResourceId("zz_btn_welfare_option" + (i + 1), "id", activity));
        }
        closeButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_welfare_close", "id", activity));
    }

    @Override
    public void configure() {
        setCanceledOnTouchOutside(false);
        // Title and description come from the shared ActivityWelfareInfo instance; empty values
        // fall back to default strings.
        ActivityWelfareInfo info = ActivityWelfareInfo.getInstance();
        titleText.setText(CommonUtils.isEmpty(info.getName())
                ? CommonUtils.getStringByName(activity, "zz_welfare_title") : info.getName());
        descText.setText(CommonUtils.isEmpty(info.getDescription())
                ? CommonUtils.getStringByName(activity, "zz_welfare_desc_default") : info.getDescription());
        // The full time is shown before start() so the number is visible while the options are
        // still disabled.
        showSeconds(seconds);
        for (int i = 0; i < OPTION_COUNT; i++) {
            optionButtons[i].setText(activity.getString(
                    AccountStore.getResourceId("zz_welfare_option", "string", activity), i + 1));
            // Usable once the countdown starts.
            optionButtons[i].setEnabled(false);
        }
    }

    @Override
    public void bindListeners() {
        for (int i = 0; i < OPTION_COUNT; i++) {
            // Copied into a final local so each listener captures its own index rather than the
            // loop variable.
            final int option = i;
            optionButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(option);
                }
            });
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(-1);
            }
        });
        // The back key cancels the dialog and counts as giving up (-1); outside touches were
        // turned off in configure, so they cannot cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(-1);
            }
        });
    }

    /** Starts the countdown: shows the full time and enables the options. */
    public void start() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // countdownText is null until onCreate has run, so a start() that arrives before
                // the dialog is shown is dropped, and the options stay disabled.
                if (closed || answered || countdownText == null) {
                    return;
                }
                showSeconds(seconds);
                for (Button button : optionButtons) {
                    button.setEnabled(true);
                }
            }
        });
    }

    /** Dismisses without answering the callback. */
    public void close() {
        closed = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /** Called every second from the manager's Timer thread; 0 means the time is up. */
    public void updateCountdown(final int remaining) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ticks that arrive after an answer or after close() are ignored, so a late tick
                // cannot answer -1 a second time.
                if (closed || answered || countdownText == null) {
                    return;
                }
                // For example, remaining 5 shows 5, while 0 or any negative value shows the
                // time-up text and answers -1.
                if (remaining > 0) {
                    showSeconds(remaining);
                } else {
                    countdownText.setText(CommonUtils.getStringByName(activity, "zz_welfare_time_up"));
                    answer(-1);
                }
            }
        });
    }

    private void showSeconds(int value) {
        // Math.max clamps negative values, so the display never shows less than 0.
        countdownText.setText(activity.getString(
                AccountStore.getResourceId("zz_welfare_countdown", "string", activity), Math.max(value, 0)));
    }

    private void answer(int result) {
        // closed also blocks here, so once close() is called, no button or cancel can answer the
        // callback.
        if (answered || closed) {
            return;
        }
        // Set before dismiss and before the callback, so any call re-entering from either of them
        // returns at the guard above.
        answered = true;
        if (isShowing()) {
            dismiss();
        }
        if (callback != null) {
            // This runs on the UI thread, because the clicks, the cancel and the posted ticks all
            // reach it there.
            callback.onResult(result);
        }
    }
}
