/*
 * Shows the login dialog in one of two modes picked by loginType: 1 for account name and password,
 * 2 for phone number and SMS code. The mode decides which layout is visible, which URL doLogin
 * posts to, how the response is read, and what the dropdown lists (stored history or the accounts
 * returned for a phone). Successful responses go to AccountStore.handleLoginResult, and request or
 * parse failures go to onAccountInvalid. configure and bindListeners use the views found by
 * findViews, so findViews has to run first.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilia.SdkManager;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.dialog.ListDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.verify.OneKeyLoginHelper;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.SdkRequests;
import com.ixvilia.widget.SmsCountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class LoginDialog extends BaseDialog {

    public static LoginDialog instance;
    private int loginType = 1; // 1:账号登录  2:手机号登录
    private TextView accountLoginTab; // 账号登录标签页
    private TextView phoneLoginTab; // 手机登录标签页
    private View accountLayout; // 账号登录整合布局
    private View phoneLayout; // 手机登录整合布局
    private EditText phoneEdit; // 手机号输入框
    private EditText codeEdit; // 验证码输入框
    private TextView getCodeButton; // 获取验证码按钮
    private TextView trialButton; // 账号一键注册/手机号一键登录按钮
    private TextView forgetPwdText;
    private EditText accountEdit; // 账号输入框
    private PopupWindow accountPopup;
    private AccountAdapter accountAdapter;
    private ListView accountListView;
    private EditText pwdEdit; // 密码输入框
    private Button loginButton; // 登录按钮
    private ImageView qqLoginIcon; // QQ登录链接图标
    private ImageView weixinLoginIcon; // 微信登录链接图标
    private Activity activity;
    private ImageView accountArrowIcon;
    private CheckBox agreeCheckBox; // 协议同意复选框
    private TextView protocolText; // 协议文本
    /**
     * Full history entries in name, separator, password form. In mode 1 their positions line up
     * with accountNameList, which holds only the displayed names, so a clicked position indexes
     * both lists.
     */
    private List<String> accountNames = new ArrayList<String>();
    private ArrayList<String> accountNameList = new ArrayList<String>();

    public LoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    // 显示账号选择下拉列表
    private void showAccountPopup(final ListDialog.ItemListener listener) {
        // The popup and adapter are built once and then reused. Later calls only refresh the
        // delete flag and the names, so the layout and animation come from the first call.
        if (accountPopup == null || accountAdapter == null) {
            accountAdapter = new AccountAdapter(activity, accountNameList);
            accountAdapter.setShowDelete(loginType == 1); // 仅在账号密码登录时显示删除按钮

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View content = inflater.inflate(AccountStore.getResourceId("zz_popwin", "layout", activity), null, true);
            accountListView = ((ListView) content.findViewById(AccountStore.getResourceId("zz_ll_pop", "id", activity)));
            accountListView.setAdapter(this.accountAdapter);

            accountPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            accountPopup.setAnimationStyle(AccountStore.getResourceId("zz_PopupAnimation", "style", activity));
            accountPopup.setOutsideTouchable(false);
            accountPopup.setFocusable(false);

            content.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    accountPopup.dismiss();
                }
            });
        } else {
            accountAdapter.setShowDelete(loginType == 1);
            accountAdapter.setAccounts(accountNameList);
        }
        // Anchored below the account field in mode 1 and below the phone field in mode 2, offset
        // 200 pixels right and 250 pixels up.
        accountPopup.showAsDropDown(loginType == 1 ? accountEdit : phoneEdit, 200, -250);

        // Both listeners are set again on every call so that they use this call's ItemListener,
        // which holds the current action and accounts.
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(accountNameList.get(position), position);
                accountPopup.dismiss();
            }
        });

        accountAdapter.setOnItemDeleteListener(new AccountAdapter.OnItemDeleteListener() {
            @Override
            public void onDelete(String item, int position) {
                // An empty password makes saveAccountHistory drop the entry. Both lists are then
                // rebuilt from the store so that positions stay aligned for the next click.
                AccountStore.saveAccountHistory(item, "");
                accountNames = AccountStore.getAccountHistory();
                accountNameList.clear();
                for (String entry : accountNames) {
                    accountNameList.add(entry.split(ApiConfig.fieldSeparator)[0]);
                }
                // 更新ListView的适配器
                accountAdapter.setAccounts(accountNameList);
            }
        });
    }

    // 加载账号列表
    private void loadAccounts(final String action, final JSONArray accounts) {
        // action and accounts are used only in mode 2; the arrow icon passes null for both. Any
        // exception is swallowed, which just leaves the popup hidden.
        try {
            accountNameList.clear();
            if (loginType == 1) { // 账号密码登录场景
                accountNames = AccountStore.getAccountHistory();
                for (String entry : accountNames) {
                    accountNameList.add(entry.split(ApiConfig.fieldSeparator)[0]);
                }
            } else { // 手机登录场景，后端返回了多个账号，需要用户选择
                if (accounts != null) {
                    for (int i = 0; i < accounts.length(); i++) {
                        try {
                            // An entry without login_name is left out of the displayed list.
                            accountNameList.add(accounts.getJSONObject(i).getString("login_name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // With nothing to choose from, no popup is shown.
            if (accountNameList == null || accountNameList.size() == 0) {
                return;
            }

            showAccountPopup(new ListDialog.ItemListener() {
                @Override
                public void onItemSelected(String item, int position) {
                    if (loginType == 1) { // 账号密码登录时填充账号密码数据
                        // Fills both fields from the entry at the clicked position. An entry with
                        // no password part leaves the password field empty.
                        accountEdit.setText(accountNames.get(position).split(ApiConfig.fieldSeparator)[0]);
                        pwdEdit.setText(accountNames.get(position).split(ApiConfig.fieldSeparator).length > 1 ? accountNames.get(position).split(ApiConfig.fieldSeparator)[1] : "");
                        accountPopup.dismiss();
                    } else { // 手机号登录场景返回了多个账号，选定账号进行登录
                        try {
                            // The chosen object gets the same action and method fields as the
                            // single-account path in doLogin, but its password is always empty
                            // here.
                            JSONObject account = accounts.getJSONObject(position);
                            account.put("action", action);
                            account.put("method", "phone");
                            account.put("password", "");
                            AccountStore.handleLoginResult(SdkManager.getInstance().callBack, account);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    // 检查协议同意状态
    private boolean isAgreementChecked() {
        // Gates password, phone and third-party logins alike, showing a toast when the box is
        // unchecked.
        boolean isChecked = agreeCheckBox.isChecked();
        if (!isChecked) {
            SdkManager.sendToast("您还未阅读并同意《Demo 用户协议及隐私政策》");
        }
        return isChecked;
    }

    // 执行账号密码登录或手机号验证码登录
    private void doLogin() {
        // 进行协议勾选检查
        if (!isAgreementChecked()) {
            return;
        }

        String url;
        Map<String, String> map = new HashMap<>();
        if (loginType == 1) {
            // Mode 1 needs both fields non-empty and sends them in the JSON body as login_name and
            // password.
            if (TextUtils.isEmpty(accountEdit.getText().toString()) || TextUtils.isEmpty(pwdEdit.getText().toString())) {
                SdkManager.sendToast("用户名或密码为空！");
                return;
            }
            url = ApiConfig.authLoginUrl;
            map.put("login_name", accountEdit.getText().toString());
            map.put("password", pwdEdit.getText().toString());
        } else { // 手机号登录验证
            // Mode 2 needs a number accepted by isPhoneNumber and a code of exactly six
            // characters. Both go into the URL path, so the body map stays empty.
            if (!CommonUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                SdkManager.sendToast("请输入正确的手机号！");
                return;
            }

            if (codeEdit.getText().toString() == null || codeEdit.getText().toString().length() != 6) {
                SdkManager.sendToast("请输入6位验证码！");
                return;
            }
            url = ApiConfig.authPhoneUrl + phoneEdit.getText().toString() + "/" + codeEdit.getText().toString() + "/login";
        }

        // The tabs can be switched while the request is pending, and reading loginType in the
        // callback would then parse the response for the wrong mode.
        final int requestType = loginType; // 响应按发出请求时的登录方式解析
        RequestParams requestParams = new RequestParams(url);
        requestParams.setBodyContent(JsonUtil.mapToJsonString(map));
        HttpClient.request(HttpMethod.POST, activity, requestParams, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (requestType == 1) { // 账号登录响应
                        result.put("method", "account");
                        // The password is read from the field when the response arrives, and
                        // handleLoginResult stores it in the account history.
                        result.put("password", pwdEdit.getText().toString());
                        AccountStore.handleLoginResult(SdkManager.getInstance().callBack, result);
                        dismiss();
                    } else { // 手机登录响应
                        // getString and getJSONArray throw when action or user_list is missing,
                        // which ends in onAccountInvalid below.
                        String action = result.getString("action");
                        JSONArray accounts = result.getJSONArray("user_list");
                        // Saved as soon as the response parses, before any account is picked, so
                        // switchToPhoneLogin can prefill it next time.
                        AccountStore.savePhone(phoneEdit.getText().toString());

                        if (accounts == null || accounts.length() == 0) {
                            SdkManager.getInstance().onAccountInvalid();
                        } else if (accounts.length() > 1) {
                            // With several accounts on one number, the dropdown lets the user pick
                            // one and loadAccounts completes the login.
                            loadAccounts(action, accounts);
                        } else {
                            JSONObject account = accounts.getJSONObject(0);
                            account.put("action", action);
                            account.put("method", "phone");
                            // On registration the SMS code is passed as the password, so
                            // saveAccount stores it in the history. For a login it is empty, and
                            // an existing stored password is kept.
                            account.put("password", action.equals(ApiConfig.registerKey) ? codeEdit.getText().toString() : "");
                            AccountStore.handleLoginResult(SdkManager.getInstance().callBack, account);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SdkManager.getInstance().onAccountInvalid();
                }
            }

            @Override
            public void onError(String message, int code) {
                // Network and server errors are handled like an invalid account; message and code
                // are not shown to the user.
                SdkManager.getInstance().onAccountInvalid();
            }
        });
    }

    // 切换到账号登录模式
    private void switchToAccountLogin() {
        loginType = 1;
        accountLoginTab.setTextColor(activity.getResources().getColor(AccountStore.getResourceId("zz_blue_pressed", "color", activity)));
        accountLoginTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        phoneLoginTab.setTextColor(activity.getResources().getColor(AccountStore.getResourceId("zz_toumin3", "color", activity)));
        phoneLoginTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        accountLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);

        // Prefills from the current account entry: the name comes from before the field separator
        // and the password from after it, if present.
        if (!CommonUtils.isEmpty(AccountStore.getCurrentAccount())) {
            Logger.logInfo("pop", "aaaaaaaaaa");
            accountEdit.setText(AccountStore.getCurrentAccount().split(ApiConfig.fieldSeparator)[0]);
            pwdEdit.setText(AccountStore.getCurrentAccount().split(ApiConfig.fieldSeparator).length > 1 ? AccountStore.getCurrentAccount().split(ApiConfig.fieldSeparator)[1] : "");
        }

        // The one-tap registration button appears only once ApiConfig.sdkInitialized is set.
        if (ApiConfig.sdkInitialized) {
            trialButton.setVisibility(View.VISIBLE);
        } else {
            trialButton.setVisibility(View.GONE);
        }
        trialButton.setText("账号一键注册");
    }

    // 切换到手机号登录模式
    private void switchToPhoneLogin() {
        loginType = 2;
        accountLoginTab.setTextColor(activity.getResources().getColor(AccountStore.getResourceId("zz_toumin3", "color", activity)));
        accountLoginTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        phoneLoginTab.setTextColor(activity.getResources().getColor(AccountStore.getResourceId("zz_blue_pressed", "color", activity)));
        phoneLoginTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        accountLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);

        // Prefills the number that doLogin last saved, or "" when none was saved.
        phoneEdit.setText(AccountStore.getPhone());

        trialButton.setText("手机号一键登录");
        trialButton.setVisibility(View.VISIBLE);
    }

    // 第三方登陆相关
    private void updateThirdPartyLoginVisibility() {
        // Each third-party icon is hidden when its credentials are empty; WeChatLogin needs both
        // appId and appSecret.
        if (CommonUtils.isEmpty(QqLogin.appId)) {
            qqLoginIcon.setVisibility(View.GONE);
        } else {
            qqLoginIcon.setVisibility(View.VISIBLE);
        }
        if (CommonUtils.isEmpty(WeChatLogin.appSecret) || CommonUtils.isEmpty(WeChatLogin.appId)) {
            weixinLoginIcon.setVisibility(View.GONE);
        } else {
            weixinLoginIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void configure() {
        // Published statically so AccountStore.handleLoginResult can dismiss this dialog after a
        // login from any path.
        LoginDialog.instance = this;
        // Neither the back key nor a touch outside closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        applyDefaultSize(ApiConfig.isLandscape ? BaseDialog.RATIO_40 : BaseDialog.RATIO_80, 0.0);

        // 隐藏不需要的第三方登录方式
        updateThirdPartyLoginVisibility();

        // 初始化为账号登录模式
        switchToAccountLogin();
    }

    @Override
    public void bindListeners() {
        qqLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Third-party logins need the agreement box checked, just like doLogin.
                if (!isAgreementChecked()) return;
                QqLogin.login(activity, 1, SdkManager.getInstance().callBack);
            }
        });

        weixinLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAgreementChecked()) return;
                WeChatLogin.login(activity, 1, SdkManager.getInstance().callBack);
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openUrlWithScreen excludes this exact URL from its browser rule, and the empty
                // screen value does not trigger it either, so the page opens in ZzHelpActivity.
                AccountStore.openUrl(activity, "https://h5.platform.example/uc/user/protocolv2", "《Demo 用户协议及隐私政策》", "TAG_PROT");
            }
        });

        accountLoginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring a click on the active tab keeps switchToAccountLogin from overwriting
                // typed text with the stored account.
                if (loginType == 1) return;
                switchToAccountLogin();
            }
        });

        phoneLoginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginType == 2) return;
                switchToPhoneLogin();
            }
        });

        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In phone mode the button closes this dialog and opens one-tap verification when
                // OneKeyLoginHelper allows it, and otherwise asks for mobile data. In account mode
                // it opens the trial registration dialog.
                if (loginType == 2) {
                    if (OneKeyLoginHelper.isVerifyEnabled(activity)) {
                        dismiss();
                        SdkManager.getInstance().showVerifyDialog();
                    } else {
                        SdkManager.sendToast("请先打开数据流量");
                    }
                } else {
                    SdkRequests.showTrialDialog(activity, SdkManager.getInstance().callBack);
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a number accepted by isPhoneNumber starts an SmsCountDownTimer, which
                // receives the button and the number.
                if (CommonUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                    SmsCountDownTimer timer = new SmsCountDownTimer(activity, getCodeButton, phoneEdit.getText().toString(), 12);
                    timer.start();
                } else {
                    Toast.makeText(activity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        accountArrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dropdown: it loads stored history when the popup is hidden or not
                // yet built, and closes it when showing.
                if (accountPopup == null || !accountPopup.isShowing()) {
                    loadAccounts(null, null);
                } else {
                    accountPopup.dismiss();
                }
            }
        });

        forgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed account text is passed to ResetPasswordDialog.
                ResetPasswordDialog dialog = new ResetPasswordDialog(activity, accountEdit.getText().toString().trim());
                dialog.show();
            }
        });
    }

    @Override
    public void findViews() {
        // Every view is resolved by resource name through AccountStore.getResourceId, so the
        // layout must define ids with exactly these names.
        accountLoginTab = (TextView) findViewById(AccountStore.getResourceId("zz_tv_account_login", "id", activity));
        phoneLoginTab = (TextView) findViewById(AccountStore.getResourceId("zz_tv_phone_login", "id", activity));
        accountLayout = findViewById(AccountStore.getResourceId("zz_ll_account", "id", activity));
        phoneLayout = findViewById(AccountStore.getResourceId("zz_ll_phone", "id", activity));
        phoneEdit = (EditText) findViewById(AccountStore.getResourceId("zz_et_phone", "id", activity));
        codeEdit = (EditText) findViewById(AccountStore.getResourceId("zz_et_code", "id", activity));
        getCodeButton = (TextView) findViewById(AccountStore.getResourceId("zz_tv_get_code", "id", activity));
        forgetPwdText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_forget_pwd", "id", activity));
        accountEdit = (EditText) findViewById(AccountStore.getResourceId("zz_et_account", "id", activity));
        pwdEdit = (EditText) findViewById(AccountStore.getResourceId("zz_et_pwd", "id", activity));
        loginButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_login", "id", activity));
        agreeCheckBox = (CheckBox) findViewById(AccountStore.getResourceId("zz_chAgree", "id", activity));
        protocolText = (TextView) findViewById(AccountStore.getResourceId("zz_txUserPro", "id", activity));
        qqLoginIcon = (ImageView) findViewById(AccountStore.getResourceId("zz_iv_qq_login", "id", activity));
        weixinLoginIcon = (ImageView) findViewById(AccountStore.getResourceId("zz_iv_weixin_login", "id", activity));
        trialButton = (TextView) findViewById(AccountStore.getResourceId("zz_tv_trail", "id", activity));
        accountArrowIcon = (ImageView) findViewById(AccountStore.getResourceId("zz_iv_zhanghaojiantou", "id", activity));
    }

    @Override
    public int getLayoutRes() {
        // Resolved by name at runtime; getIdentifier returns 0 if zz_dialog_login_reg is absent.
        return AccountStore.getResourceId("zz_dialog_login_reg", "layout", activity);
    }

}
