/*
 * Dialog that sets a new password for an account using a code sent by SMS. findViews, configure
 * and bindListeners connect the layout's inputs to the actions. The get-code link starts an SMS
 * countdown for the typed account, and submit checks the three fields and posts the code and new
 * password to that account's set-password endpoint. On success the account and password are saved
 * to the history and as the current account, and the dialog closes.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.SmsCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class ResetPasswordDialog extends BaseDialog {

    private Activity activity;

    /**
     * Prefills the account input in configure; a null or empty value leaves the field blank.
     */
    private String account;

    private EditText accountInput;

    private EditText codeInput;

    private EditText passwordInput;

    private TextView getCodeButton;

    private Button submitButton;

    private TextView backButton;


    public ResetPasswordDialog(Activity activity, String account) {
        super(activity);
        this.activity = activity;
        this.account = account;
    }

    /**
     * Each check stops at the first empty field and shows a toast, so no request is sent until the
     * account, code and password are all filled.
     */
    private void submit() {
        if (CommonUtils.isEmpty(accountInput.getText().toString())) {
            SdkManager.sendToast("账号不能为空");
            return;
        }

        if (CommonUtils.isEmpty(codeInput.getText().toString())) {
            SdkManager.sendToast("验证码不能为空");
            return;
        }

        if (CommonUtils.isEmpty(passwordInput.getText().toString())) {
            SdkManager.sendToast("密码不能为空");
            return;
        }

        // The account sits in the URL path: for account abc the address is authUrl followed by
        // abc/set-password.
        RequestParams requestParams = new RequestParams(ApiConfig.authUrl + accountInput.getText().toString() + "/set-password");

        Map<String, String> map = new HashMap<>();
        map.put("password", passwordInput.getText().toString());
        map.put("code", codeInput.getText().toString());

        requestParams.setBodyContent(JsonUtil.mapToJsonString(map));
        HttpClient.requestWithLoading(HttpMethod.POST, activity, requestParams, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String results) {
                dismiss();
                AccountStore.saveAccountHistory(accountInput.getText().toString(), passwordInput.getText().toString());
                // The current account is stored as one string: the account, then
                // ApiConfig.fieldSeparator, then the password.
                AccountStore.setCurrentAccount(accountInput.getText().toString() + ApiConfig.fieldSeparator + passwordInput.getText().toString());
                SdkManager.sendToast("设置密码成功");
            }

            @Override
            public void onError2(String error, int code) {

            }
        });

    }

    @Override
    public void findViews() {
        accountInput = (EditText) findViewById(AccountStore.getResourceId("zz_et_account", "id", activity));
        codeInput = (EditText) findViewById(AccountStore.getResourceId("zz_et_code", "id", activity));
        passwordInput = (EditText) findViewById(AccountStore.getResourceId("zz_et_pwd", "id", activity));
        submitButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_start", "id", activity));
        backButton = (TextView) findViewById(AccountStore.getResourceId("zz_tv_back_login", "id", activity));
        getCodeButton = (TextView) findViewById(AccountStore.getResourceId("zz_tv_get_code", "id", activity));
    }

    @Override
    public void configure() {
        // The width ratio depends on orientation: RATIO_HALF in landscape, RATIO_83 otherwise.
        if (ApiConfig.isLandscape) {
            applyDefaultSize(RATIO_HALF, 0);
        }else {
            applyDefaultSize(RATIO_83, 0);
        }
        accountInput.setText(CommonUtils.isEmpty(account) ? "" : account);
    }

    @Override
    public void bindListeners() {
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new timer for the account typed at that moment; 11 is
                // passed to SmsCountDownTimer as it stands.
                SmsCountDownTimer smsCountDown = new SmsCountDownTimer(activity, getCodeButton, accountInput.getText().toString(), 11);
                smsCountDown.start();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutRes() {
        // Resources are looked up by name through AccountStore.getResourceId, here and in
        // findViews, rather than through a generated R class.
        return AccountStore.getResourceId("zz_dialog_retrieve_pwd", "layout", activity);
    }

}
