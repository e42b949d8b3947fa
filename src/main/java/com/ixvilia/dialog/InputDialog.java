/*
 * Shows a one-field text dialog. configure fills the title, hint and prefilled text into the views
 * that findViews looked up. bindListeners makes both buttons close the dialog and then hand the
 * trimmed input to the InputCallback. The same title string serves as both heading and hint; with
 * an empty title the heading is hidden and no hint is set.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

/**
 * 文本输入弹窗（修改昵称、填写评论等）：标题同时作为输入框提示，输入框预先填入传入的文本；
 * 确定回调 {@link InputCallback#onConfirm(String)}，取消回调 {@link InputCallback#onCancel(String)}，
 * 均传入输入内容（去掉首尾空白）并关闭弹窗。
 */
public class InputDialog extends BaseDialog {

    private Activity activity;
    /** 标题文本视图 **/
    private TextView titleView;
    /** 输入框 **/
    private EditText inputEdit;
    /** 取消按钮 **/
    private Button cancelButton;
    /** 确定按钮 **/
    private Button confirmButton;
    /** 标题（也用作输入框提示） **/
    private String title;
    /** 输入框预填文本 **/
    private String text;
    /** 操作结果回调 **/
    private InputCallback callback;

    /**
     * @param activity Activity实例
     * @param title 标题，也作为输入框提示
     * @param text 输入框预填文本
     * @param callback 操作结果回调
     */
    public InputDialog(Activity activity, String title, String text, InputCallback callback) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_input", "layout", activity);
    }

    @Override
    public void findViews() {
        // Views are looked up by resource name at run time. configure and bindListeners use these
        // fields, so they depend on this having run first.
        titleView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_input_title", "id", activity));
        inputEdit = (EditText) findViewById(AccountStore.getResourceId("zz_et_input", "id", activity));
        cancelButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_input_cancel", "id", activity));
        confirmButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_input_confirm", "id", activity));
    }

    @Override
    public void configure() {
        // The width ratio follows orientation: RATIO_33 in landscape, RATIO_67 in portrait.
        applyDefaultSize(ApiConfig.isLandscape ? RATIO_33 : RATIO_67, 0);
        if (!CommonUtils.isEmpty(title)) {
            titleView.setText(title);
            inputEdit.setHint(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        String content = CommonUtils.toSafeString(text);
        inputEdit.setText(content);
        // 光标放在预填文本之后
        inputEdit.setSelection(inputEdit.getText().length());
    }

    @Override
    public void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, then the callback. Cancel also reports what was typed, not
                // the prefilled text, and nothing is reported when callback is null.
                dismiss();
                if (callback != null) {
                    callback.onCancel(getInput());
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirm(getInput());
                }
            }
        });
    }

    /** 输入内容，去掉首尾空白 **/
    private String getInput() {
        // Example: an input of "  Tom " is reported as "Tom", and an input of only spaces is
        // reported as an empty string.
        return inputEdit.getText().toString().trim();
    }
}
