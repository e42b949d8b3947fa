/*
 * Lets the user change the login password or set a payment password, chosen by the integer "type"
 * argument that initLayoutExtras reads: 1 selects the login flow and any other value the payment
 * flow. That choice sets the title, hints and button text, limits payment entries to six digits,
 * and later picks the endpoint and success handling in submitNewPassword. The code link sends to
 * the stored phone, and submission posts the password, that phone and the typed code after
 * checking the fields in order. A login change rewrites the saved account entry and logs in again
 * before leaving; a payment change reloads setup info and leaves.
 */
package com.ixvilia.account;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.SdkRequests;
import com.ixvilia.widget.SmsCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class EditPasswordFragment extends BaseHeadFragment {

    // 1 - edit login password, otherwise set payment password
    private int passwordType;

    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText pwdAgainEdit;
    private Button confirmButton;
    private TextView phoneView;
    private TextView getCodeView;

    // ── layout ────────────────────────────────────────────────────────────────

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_editpwd_fragment", "layout", getActivity());
    }

    @Override
    protected void onContentReady(View root) {
        codeEdit = root.findViewById(AccountStore.getResourceId("zz_et_code", "id", getActivity()));
        pwdEdit = root.findViewById(AccountStore.getResourceId("zz_et_pwd", "id", getActivity()));
        pwdAgainEdit = root.findViewById(AccountStore.getResourceId("zz_et_pwd_again", "id", getActivity()));
        confirmButton = root.findViewById(AccountStore.getResourceId("zz_btn_comfirm", "id", getActivity()));
        getCodeView = root.findViewById(AccountStore.getResourceId("zz_tv_get_code", "id", getActivity()));
        phoneView = root.findViewById(AccountStore.getResourceId("zz_tv_phone", "id", getActivity()));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        getCodeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Requests a code for the stored phone directly; nothing on this screen lets the
                // user enter a number, so no format check runs first.
                SmsCountDownTimer timer =
                        new SmsCountDownTimer(getActivity(), getCodeView, AccountStore.getPhone(), 4);
                timer.start();
            }
        });

        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitNewPassword();
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
        // getArguments() must be non-null here; a Bundle without "type" yields 0 from getInt,
        // which falls into the payment branch.
        passwordType = getArguments().getInt("type");
        if (passwordType == 1) {
            setTitle(CommonUtils.getStringByName(getActivity(), "zz_edit_pwd"));
            pwdEdit.setHint(getResources().getString(AccountStore.getResourceId("zz_hint_pwd", "string", getActivity())));
            pwdAgainEdit.setHint(getResources().getString(AccountStore.getResourceId("zz_hint_pwd_again", "string", getActivity())));
            confirmButton.setText(getResources().getString(AccountStore.getResourceId("zz_comfirm_edit", "string", getActivity())));
        } else {
            setTitle(CommonUtils.getStringByName(getActivity(), "zz_set_pay_pwd"));
            pwdEdit.setHint(getResources().getString(AccountStore.getResourceId("zz_pay_pwd_hint", "string", getActivity())));
            pwdAgainEdit.setHint(getResources().getString(AccountStore.getResourceId("zz_pay_pwd_hint_again", "string", getActivity())));
            // Both fields get a numeric keyboard and a LengthFilter of 6, so a pasted seven-digit
            // value is cut to its first six.
            pwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            pwdAgainEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            pwdAgainEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            confirmButton.setText(getResources().getString(AccountStore.getResourceId("zz_comfirm", "string", getActivity())));
        }
        phoneView.setText(CommonUtils.maskPhone(AccountStore.getPhone()));
    }

    // ── logic ─────────────────────────────────────────────────────────────────

    private void submitNewPassword() {
        // Checks stop at the first failure in this order: code, then password, then confirmation.
        // An empty confirmation and a mismatch share one toast, and values are compared untrimmed,
        // so "abc" and "abc " differ.
        if (CommonUtils.isEmpty(codeEdit.getText().toString())) {
            SdkManager.sendToast("请输入验证码");
            return;
        }
        if (CommonUtils.isEmpty(pwdEdit.getText().toString())) {
            String emptyHint = passwordType == 1 ? "密码不能为空" : "支付密码不能为空";
            SdkManager.sendToast(emptyHint);
            return;
        }
        if (CommonUtils.isEmpty(pwdAgainEdit.getText().toString()) ||
                !pwdEdit.getText().toString().equals(pwdAgainEdit.getText().toString())) {
            SdkManager.sendToast("两次密码输入不一致");
            return;
        }

        // Type 1 posts to the login password endpoint and any other value to the payment password
        // endpoint; the JSON body is the same for both.
        String url = passwordType == 1 ? ApiConfig.modifyPasswordUrl : ApiConfig.setPayPasswordUrl;
        RequestParams params = new RequestParams(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("password", pwdEdit.getText().toString());
        map.put("phone", AccountStore.getPhone());
        map.put("code", codeEdit.getText().toString());
        params.setBodyContent(JsonUtil.mapToJsonString(map));

        HttpClient.requestWithLoading(HttpMethod.POST, getActivity(), params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                SdkManager.sendToast("修改成功");
                if (passwordType == 1) {
                    // The current account string holds the account and password joined by
                    // ApiConfig.fieldSeparator, and element 0 of the split is the account part, so
                    // "user<sep>old" becomes "user<sep>new". The password is read from the field
                    // inside this callback, so these calls use what the field holds when the
                    // response arrives.
                    AccountStore.saveAccountHistory(AccountStore.getCurrentAccount().split(ApiConfig.fieldSeparator)[0], pwdEdit.getText().toString());
                    AccountStore.setCurrentAccount(AccountStore.getCurrentAccount().split(ApiConfig.fieldSeparator)[0] + ApiConfig.fieldSeparator + pwdEdit.getText().toString());
                    loginWithNewPassword(AccountStore.getCurrentAccount().split(ApiConfig.fieldSeparator)[0], pwdEdit.getText().toString());
                } else {
                    SdkRequests.loadSetUpInfo(getActivity(), null);
                    goBack();
                }
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    /**
     * goBack runs whenever onResult is called, whatever the result string holds.
     */
    private void loginWithNewPassword(String account, String newPassword) {
        SdkRequests.loginWithPassword(getActivity(), account, newPassword, new SdkRequests.UploadCallback() {
            @Override
            public void onResult(String result) {
                goBack();
            }
        });
    }
}
