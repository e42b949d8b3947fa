/*
 * Dialog shown with a newly issued trial account. It displays the app icon and name and the
 * account and password from loginInfo, coloring each value with the zz_blue color resource. About
 * half a second after configure, a background thread posts to a Handler that captures the dialog's
 * window as an image and shows whether that worked. The start button retries the capture if it
 * failed, closes this dialog and opens BindPhoneDialog with the same callback and login data. Back
 * presses and outside taps do not close the dialog.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.BaseCallBack;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CommonUtils;

import org.json.JSONObject;

public class TrialDialog extends BaseDialog {

    private Activity activity;

    private BaseCallBack callBack;

    /**
     * Login result JSON; configure reads login_name and password from it, and it is handed on
     * unchanged to BindPhoneDialog.
     */
    private JSONObject loginInfo;

    private ImageView saveSuccessImage;

    private ImageView appIconView;

    private TextView appNameView;

    private TextView tipsView;

    private TextView accountView;

    private TextView passwordView;

    private Button startButton;

    /**
     * Bound to the looper of the thread that constructs the dialog. The message's what value is
     * ignored, so any message triggers refreshScreenshotState.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshScreenshotState();
        }
    };

    public TrialDialog(Activity activity, BaseCallBack baseCallBack, JSONObject jsonObject) {
        super(activity);
        this.activity = activity;
        this.callBack = baseCallBack;
        this.loginInfo = jsonObject;
    }

    /**
     * Captures the decor view, so the saved image holds the whole dialog, including the account
     * and password. The success icon and the tip text follow the boolean returned by
     * CommonUtils.captureView.
     */
    private void refreshScreenshotState() {
        if (CommonUtils.captureView(activity, getWindow().getDecorView())) {
            saveSuccessImage.setVisibility(View.VISIBLE);
            tipsView.setText(CommonUtils.getStringRes(AccountStore.getResourceId("zz_jietu_success", "string", activity)));
        } else {
            saveSuccessImage.setVisibility(View.GONE);
            tipsView.setText(CommonUtils.getStringRes(AccountStore.getResourceId("zz_jietu_fialed", "string", activity)));
        }
    }

    @Override
    public void findViews() {
        saveSuccessImage = (ImageView) findViewById(AccountStore.getResourceId("zz_img_save_success", "id", activity));
        appIconView = (ImageView) findViewById(AccountStore.getResourceId("zz_img_app_icon", "id", activity));
        appNameView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_app_name", "id", activity));
        tipsView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_tips_content", "id", activity));
        accountView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_trail_account", "id", activity));
        passwordView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_trail_mima", "id", activity));
        startButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_start", "id", activity));
        LinearLayout details = (LinearLayout) findViewById(AccountStore.getResourceId("zz_ll_trail", "id", activity));
    }

    @Override
    public void configure() {
        // Everything runs inside one try: a missing login_name or password silently ends setup at
        // that point, after the size and cancel flags are already applied.
        try {
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            if (ApiConfig.isLandscape) {
                applyDefaultSize(RATIO_HALF, 0);
            }else {
                applyDefaultSize(RATIO_80, 0);
            }

            String account = loginInfo.getString("login_name");
            String password = loginInfo.getString("password");

            appIconView.setImageBitmap(AppInfoUtils.getAppIcon(activity));
            appNameView.setText(AppInfoUtils.getAppName(activity));

            // The span starts at index 4, right after the label's four characters (two characters,
            // colon, space), so only the value is colored. For account ab the text length is 6 and
            // the span covers 4 to 6.
            String tieba = "账号： " + account;
            SpannableString accountSpan = new SpannableString(tieba);
            accountSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(AccountStore.getResourceId("zz_blue", "color", activity))), 4, tieba.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            accountView.setText(accountSpan);

            String teiba2 = "密码： " + password;
            SpannableString passwordSpan = new SpannableString(teiba2);
            passwordSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(AccountStore.getResourceId("zz_blue", "color", activity))), 4, teiba2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordView.setText(passwordSpan);

            // The 500 ms wait runs off the main thread. The capture itself is posted back through
            // handler so the views are touched on the handler's thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        handler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } catch (Exception e) {

        }
    }

    @Override
    public void bindListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE means the last capture failed, so it is tried once more before closing; the
                // second result is not checked.
                if (saveSuccessImage.getVisibility() == View.GONE) {
                    refreshScreenshotState();
                }
                dismiss();

                // The same callback and login data pass on to BindPhoneDialog.
                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(activity, callBack, loginInfo);
                bindPhoneDialog.show();
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_one_trail", "layout", activity);
    }
}
