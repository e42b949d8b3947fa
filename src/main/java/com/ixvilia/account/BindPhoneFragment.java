/*
 * Drives a phone binding screen through a step value: initData picks step 1 when no phone is
 * stored and step 2 otherwise, and updateStepView redraws the fields, button, title and hint for
 * that step. The code link and the confirm button both go through validateInput first, which
 * refreshes phoneNumber from the input field except in step 2, so the SMS timer and the POST
 * bodies use the number the current step expects. In step 2, confirm calls verifyOldPhone, whose
 * success moves to step 3. In steps 1 and 3, confirm calls sendBindRequest, which reloads setup
 * info and leaves the screen on success.
 */
package com.ixvilia.account;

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

/**
 * Phone binding flow:
 *   step 1 — no phone bound yet: enter a number and bind it
 *   step 2 — a phone is already bound: verify it with a code first
 *   step 3 — then bind a new number
 */
public class BindPhoneFragment extends BaseHeadFragment {

    private int step = 1; // 1 = bind a first phone, 2 = verify the bound phone + code, 3 = enter new phone + code

    private TextView phoneText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button confirmButton;
    private TextView getCodeView;
    private View phoneLayout;
    /**
     * Number shared by validation, the SMS timer and both requests: the stored bound phone in step
     * 2, otherwise whatever validateInput last read from phoneEdit.
     */
    private String phoneNumber;

    // ── layout ────────────────────────────────────────────────────────────────

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_phone_fragment", "layout", getActivity());
    }

    @Override
    protected void onContentReady(View root) {
        phoneText = root.findViewById(AccountStore.getResourceId("zz_tv_phone", "id", getActivity()));
        getCodeView = root.findViewById(AccountStore.getResourceId("zz_tv_get_code", "id", getActivity()));
        phoneEdit = root.findViewById(AccountStore.getResourceId("zz_et_phone", "id", getActivity()));
        codeEdit = root.findViewById(AccountStore.getResourceId("zz_et_code", "id", getActivity()));
        confirmButton = root.findViewById(AccountStore.getResourceId("zz_btn_comfirm", "id", getActivity()));
        phoneLayout = root.findViewById(AccountStore.getResourceId("zz_ll_phone", "id", getActivity()));
    }

    @Override
    protected void initData() {
        phoneNumber = AccountStore.getPhone();
        phoneText.setText(CommonUtils.maskPhone(AccountStore.getPhone()));
        // An empty stored phone means nothing is bound yet, so the screen starts at step 1; any
        // stored value starts at the verify step 2.
        step = CommonUtils.isEmpty(phoneNumber) ? 1 : 2;
        updateStepView();
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Mode 2 also requires a non-empty code; the step then decides whether this press
                // verifies the bound phone or binds the entered one, so steps 1 and 3 share
                // sendBindRequest.
                if (validateInput(2)) {
                    if (step == 2) {
                        verifyOldPhone();
                    } else {
                        sendBindRequest();
                    }
                }
            }
        });

        getCodeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Mode 1 checks only the number, so a code can be requested before one is typed;
                // in step 3 the code goes to the newly entered number because validateInput has
                // just read it from phoneEdit.
                if (validateInput(1)) {
                    SmsCountDownTimer timer =
                            new SmsCountDownTimer(getActivity(), getCodeView, phoneNumber, 2);
                    timer.start();
                }
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
    }

    // ── logic ─────────────────────────────────────────────────────────────────

    /**
     * Validate the phone number and, when validationMode is 2, the code field.
     *
     * In step 2 the already bound number is checked as-is; in step 1/3 the number
     * is read from the input field first.
     */
    private boolean validateInput(int validationMode) {
        if (step != 2) { // step 1/3: user is entering a phone number themselves
            phoneNumber = phoneEdit.getText().toString();
        }

        if (!CommonUtils.isPhoneNumber(phoneNumber)) {
            SdkManager.sendToast("请输入正确的手机号！");
            return false;
        }

        boolean codeRequired = (validationMode == 2);
        if (codeRequired && CommonUtils.isEmpty(codeEdit.getText().toString())) {
            SdkManager.sendToast("验证码不能为空");
            return false;
        }
        return true;
    }

    /** Show or hide the phone field and update button text, title and hint for the current step. */
    private void updateStepView() {
        // Step 2 shows the masked bound number instead of an editable field; steps 1 and 3 show
        // the input, e.g. moving from step 2 to 3 brings phoneLayout back and hides phoneText.
        boolean isStepTwo = (step == 2);
        phoneLayout.setVisibility(isStepTwo ? View.GONE : View.VISIBLE);
        phoneText.setVisibility(isStepTwo ? View.VISIBLE : View.GONE);

        String buttonTextKey = isStepTwo ? "zz_next" : "zz_bind";
        confirmButton.setText(getResources().getString(
                AccountStore.getResourceId(buttonTextKey, "string", getActivity())));

        // Only step 1 uses the first-bind title and hint; steps 2 and 3 share the keys for a new
        // number.
        String titleKey = (step == 1) ? "zz_bind_phone" : "zz_bind_phone_new";
        setTitle(CommonUtils.getStringByName(getActivity(), titleKey));

        String hintKey = (step == 1) ? "zz_hint_phone" : "zz_hint_phone_new";
        phoneEdit.setHint(getResources().getString(
                AccountStore.getResourceId(hintKey, "string", getActivity())));
    }

    private void verifyOldPhone() {
        RequestParams params = new RequestParams(ApiConfig.verifyPhoneUrl);
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phoneNumber);
        map.put("code", codeEdit.getText().toString());
        params.setBodyContent(JsonUtil.mapToJsonString(map));
        // Success is the only way from step 2 to step 3; onFailure is empty, so a rejected code
        // leaves the step and fields unchanged for another try.
        HttpClient.requestWithLoading(HttpMethod.POST, getActivity(), params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                step = 3;
                updateStepView();
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    private void sendBindRequest() {
        RequestParams params = new RequestParams(ApiConfig.bindPhoneUrl);
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phoneNumber);
        map.put("code", codeEdit.getText().toString());
        params.setBodyContent(JsonUtil.mapToJsonString(map));
        HttpClient.requestWithLoading(HttpMethod.POST, getActivity(), params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                // Refreshes setup info with no callback, then goBack leaves this screen; a failed
                // bind keeps the user here because onFailure does nothing.
                SdkRequests.loadSetUpInfo(getActivity(), null);
                goBack();
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }
}
