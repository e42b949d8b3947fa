/*
 * Sets a password for the current login name. Both entries are checked by validatePasswords and
 * posted to the set-password endpoint; the new password is then stored in the account history and
 * current account, and a fresh login with it closes the screen. Text watchers on both fields
 * remove CJK ideographs as the user types. Validation trims the entries, but the request body,
 * saved account and re-login all use the raw field text.
 */
package com.ixvilia.account;

import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class SetPasswordFragment extends BaseHeadFragment {

    private EditText pwdEdit;
    private EditText pwdAgainEdit;
    private Button confirmButton;
    private TextView accountView;

    // ── layout ────────────────────────────────────────────────────────────────

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_setpwd_fragment", "layout", getActivity());
    }

    @Override
    protected void onContentReady(View root) {
        pwdEdit = root.findViewById(AccountStore.getResourceId("zz_et_pwd", "id", getActivity()));
        pwdAgainEdit = root.findViewById(AccountStore.getResourceId("zz_et_pwd_again", "id", getActivity()));
        confirmButton = root.findViewById(AccountStore.getResourceId("zz_btn_comfirm", "id", getActivity()));
        accountView = root.findViewById(AccountStore.getResourceId("zz_tv_account", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(CommonUtils.getStringByName(getActivity(), "zz_setting_szmm"));
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validatePasswords()) {
                    submitPassword();
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change to the field, including pastes, and edits the Editable
                // directly.
                stripChineseChars(editable);
            }
        });

        pwdAgainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                stripChineseChars(editable);
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
        // ApiConfig.currentUser must be non-null by the time the layout is set up.
        accountView.setText(ApiConfig.currentUser.getLoginName());
    }

    // ── logic ─────────────────────────────────────────────────────────────────

    private void submitPassword() {
        RequestParams params = new RequestParams(ApiConfig.setPasswordUrl);
        Map<String, String> map = new HashMap<String, String>();
        // Only the password goes in the body, raw rather than trimmed.
        map.put("password", pwdEdit.getText().toString());
        params.setBodyContent(JsonUtil.mapToJsonString(map));
        HttpClient.requestWithLoading(HttpMethod.POST, getActivity(), params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                SdkManager.sendToast("设置密码成功");
                // Element 0 of the split is the account part of "<account><separator><password>";
                // the current account is rewritten with the new password so later reads of it
                // match the server.
                AccountStore.saveAccountHistory(AccountStore.getCurrentAccount().split(ApiConfig.fieldSeparator)[0], pwdEdit.getText().toString());
                AccountStore.setCurrentAccount(AccountStore.getCurrentAccount().split(ApiConfig.fieldSeparator)[0] + ApiConfig.fieldSeparator + pwdEdit.getText().toString());
                onPasswordSaved(AccountStore.getCurrentAccount().split(ApiConfig.fieldSeparator)[0], pwdEdit.getText().toString());
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    /** @return true if both trimmed fields are non-empty and equal */
    private boolean validatePasswords() {
        // Trimming means "abc " and "abc" count as equal, and a spaces-only entry counts as empty;
        // the first failing check picks the single toast shown.
        String pwd = pwdEdit.getText().toString().trim();
        String pwdAgain = pwdAgainEdit.getText().toString().trim();
        String errorMsg;
        if (CommonUtils.isEmpty(pwd)) {
            errorMsg = "密码不能为空";
        } else if (CommonUtils.isEmpty(pwdAgain)) {
            errorMsg = "确认密码不能为空";
        } else if (!pwd.equals(pwdAgain)) {
            errorMsg = "密码输入不一致";
        } else {
            return true;
        }
        SdkManager.sendToast(errorMsg);
        return false;
    }

    /** Remove any Chinese characters from an Editable in place. */
    private void stripChineseChars(Editable editable) {
        // Scans U+4E00 to U+9FFF, the CJK Unified Ideographs block, deleting matches in place,
        // e.g. "a中b" becomes "ab". Each delete changes the Editable, which makes Android call
        // afterTextChanged again for the same field. editable.length() is re-read on every pass
        // because the text shrinks.
        if (editable.length() > 0) {
            for (int i = 0; i < editable.length(); i++) {
                char ch = editable.charAt(i);
                if (ch >= '\u4e00' && ch <= '\u9fff') {
                    editable.delete(i, i + 1);
                }
            }
        }
    }

    /** Called after the password-set request succeeds. Re-logins with the new password. */
    private void onPasswordSaved(String account, String newPassword) {
        // goBack runs whenever onResult is called, whatever the result string holds; the new
        // password has already been saved locally before this login.
        SdkRequests.loginWithPassword(getActivity(), account, newPassword, new SdkRequests.UploadCallback() {
            @Override
            public void onResult(String result) {
                goBack();
            }
        });
    }
}
