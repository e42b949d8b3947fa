/*
 * Asks a newly logged-in user to bind a phone number before play continues. One button requests an
 * SMS code for the entered number. Another posts the number and code with the login token, and a
 * skip link continues without binding. A successful bind and the skip both hand the same loginInfo
 * to AccountStore.handleLoginResult and close the dialog. checkInput stores the entered number in
 * phoneNumber, so it must run before submitBind or the code timer reads that field.
 */
package com.ixvilia.login;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.SmsCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class BindPhoneDialog extends BaseDialog {

	private Activity activity;
	private EditText phoneInput;
	private EditText codeInput;
	private TextView getCodeButton;
	private TextView startGameView;
	private Button bindButton;
	private BaseCallBack callback;
	
	private JSONObject loginInfo;
	private String token;
	private String phoneNumber;

	/**
	 * 构造方法
	 * @param activity Activity
	 */
	public BindPhoneDialog(Activity activity, BaseCallBack callback, JSONObject loginInfo) {
		super(activity);
		this.activity = activity;
		this.callback = callback;
		this.loginInfo = loginInfo;
		try {
			// If loginInfo has no "token", token stays null and the header is sent through
			// toSafeString.
			token = loginInfo.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * checkType 1 needs only a valid phone number; checkType 2 also needs a non-empty code. A
	 * valid number with an empty code returns true for 1 but shows a toast and returns false for
	 * 2. Each failure shows exactly one toast.
	 */
	private boolean checkInput(int checkType) {
		String tip;
		phoneNumber = phoneInput.getText().toString();
		if (CommonUtils.isPhoneNumber(phoneNumber) == false) {
			tip = "请输入正确的手机号！";
		} else if (!CommonUtils.isEmpty(codeInput.getText().toString()) || checkType != 2) {
			return true;
		} else {
			tip = "验证码不能为空";
		}
		SdkManager.sendToast(tip);
		return false;
	}

	private void submitBind() {
		RequestParams params = new RequestParams(ApiConfig.bindPhoneUrl);
		Map<String, String> map = new HashMap<>();
		map.put("phone", phoneNumber);
		map.put("code", codeInput.getText().toString());
		
		// The login token goes as a header, and the phone and code go as a JSON string in the
		// body.
		params.addHeader("token", CommonUtils.toSafeString(token));
		params.setBodyContent(JsonUtil.mapToJsonString(map));
		HttpClient.requestWithLoading(HttpMethod.POST, activity, params, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess2(String response) {
				// On success login continues with the original loginInfo, the same as skipping the
				// binding.
				AccountStore.handleLoginResult(callback, loginInfo);
				dismiss();
			}

			@Override
			public void onError2(String errorMsg, int errorCode) {

			}
		});
	}
	
	@Override
	public void findViews() {
		phoneInput = (EditText) findViewById(AccountStore.getResourceId("zz_et_phone", "id", activity));
		codeInput = (EditText) findViewById(AccountStore.getResourceId("zz_et_code", "id", activity));
		getCodeButton = (TextView) findViewById(AccountStore.getResourceId("zz_tv_get_code", "id", activity));
		startGameView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_startgame", "id", activity));
		bindButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_bind", "id", activity));
	}

	@Override
	public int getLayoutRes() {
		return AccountStore.getResourceId("zz_dialog_bindphone", "layout", activity);
	}

	@Override
	public void configure() {
		// Neither back nor an outside tap closes the dialog. In this class it is dismissed only
		// after a successful bind or through the skip link.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void bindListeners() {
		getCodeButton.setOnClickListener(new SdkManager.DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				if (checkInput(1)) {
					// A new timer is started on each valid tap, with the number just stored by
					// checkInput and the login token.
					new SmsCountDownTimer(activity, getCodeButton, phoneNumber, 2, token).start();
				}
			}
		});

		bindButton.setOnClickListener(new SdkManager.DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				if (checkInput(2)) {
					submitBind();
				}
			}
		});

		startGameView.setOnClickListener(new SdkManager.DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				// Skipping the binding finishes login with the same loginInfo a successful bind would
				// use.
				AccountStore.handleLoginResult(callback, loginInfo);
				dismiss();
			}
		});
	}
	
}
