/*
 * Blocks the game with a real-name form until verification succeeds. The submit button passes the
 * raw name and ID text to RealNameAuth.verifyRealName along with an inner callback. Only that
 * inner onSuccess closes the dialog and then forwards success to the caller's callback. When
 * verification does not succeed, the dialog stays open so the player can try again.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvilia.SdkManager;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.RealNameAuth;

/**
 * 强制实名认证弹窗：填写真实姓名与身份证号码后提交（{@link RealNameAuth#verifyRealName}），
 * 返回键与点击外部均不能关闭；认证成功后关闭弹窗并回调 {@link RealNameAuth.RealNameCallback#onSuccess()}。
 */
public class AuthDialog extends BaseDialog {

    /**
     * The activity is used both for the resource lookups and as the context for verifyRealName.
     */
    private Activity activity;
    /** 姓名输入框 **/
    private EditText nameEdit;
    /** 身份证号码输入框 **/
    private EditText idEdit;
    /** 提交按钮 **/
    private Button submitButton;
    /** 认证成功回调 **/
    private RealNameAuth.RealNameCallback callback;

    /**
     * @param activity Activity实例
     * @param callback 认证成功回调
     */
    public AuthDialog(Activity activity, RealNameAuth.RealNameCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_auth", "layout", activity);
    }

    @Override
    public void findViews() {
        nameEdit = (EditText) findViewById(AccountStore.getResourceId("zz_et_auth_name", "id", activity));
        idEdit = (EditText) findViewById(AccountStore.getResourceId("zz_et_auth_id", "id", activity));
        submitButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_auth_yes", "id", activity));
    }

    @Override
    public void configure() {
        // 未实名不能进入游戏，不允许返回键或点击外部关闭
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Width is half the screen width in landscape and 83% in portrait, with the height wrapped
        // to the content.
        applyDefaultSize(ApiConfig.isLandscape ? RATIO_HALF : RATIO_83, 0);
    }

    @Override
    public void bindListeners() {
        // Wrapped in SdkManager.DebouncedClickListener, so the work happens in onDebouncedClick
        // rather than onClick.
        submitButton.setOnClickListener(new SdkManager.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The text is read at the moment of the tap and passed unchecked; any validation
                // happens inside verifyRealName.
                RealNameAuth.verifyRealName(activity, nameEdit.getText().toString(),
                        idEdit.getText().toString(), new RealNameAuth.RealNameCallback() {
                            @Override
                            public void onSuccess() {
                                // Dismissed before the caller is told, so the caller sees the form
                                // already gone when its onSuccess runs.
                                dismiss();
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
            }
        });
    }
}
