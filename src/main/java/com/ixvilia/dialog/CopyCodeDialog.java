/*
 * Shows a code with a title and hint chosen by its type, copies it to the clipboard on request,
 * and closes on the close button. The code is stored once in the constructor and used both for
 * display and for copying. Types other than 1 and 2 get a generic title and no hint.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

/**
 * 复制码弹窗：展示一段码及其说明，“复制”按钮将码复制到剪贴板（并提示复制成功），“关闭”按钮关闭弹窗。
 * 类型 1 为礼包码（礼包页），类型 2 为微信客服号（SVIP客服），其他类型只显示码。
 */
public class CopyCodeDialog extends BaseDialog {

    /** 礼包码 **/
    private static final int TYPE_GIFT = 1;
    /** 微信客服号 **/
    private static final int TYPE_WECHAT = 2;

    private Activity activity;
    /** 标题、码与说明文本视图 **/
    private TextView titleView, codeView, hintView;
    /** 复制按钮 **/
    private Button copyButton;
    /** 关闭按钮 **/
    private Button closeButton;
    /** 要复制的码 **/
    private String code;
    /** 码的类型 **/
    private int type;

    /**
     * @param activity Activity实例
     * @param code 要复制的码
     * @param type 1 礼包码，2 微信客服号
     */
    public CopyCodeDialog(Activity activity, String code, int type) {
        super(activity);
        this.activity = activity;
        // Passed through CommonUtils.toSafeString once, so the value shown in codeView is the same
        // value that gets copied.
        this.code = CommonUtils.toSafeString(code);
        this.type = type;
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_copy_code", "layout", activity);
    }

    @Override
    public void findViews() {
        titleView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_copy_title", "id", activity));
        codeView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_copy_code", "id", activity));
        hintView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_copy_hint", "id", activity));
        copyButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_copy", "id", activity));
        closeButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_copy_close", "id", activity));
    }

    /**
     * 按类型设置标题与说明文字，显示码
     */
    @Override
    public void configure() {
        // Width is 33% of the screen width in landscape and 67% in portrait, with the height
        // wrapped.
        applyDefaultSize(ApiConfig.isLandscape ? RATIO_33 : RATIO_67, 0);
        codeView.setText(code);
        // Type 1 and type 2 each get their own title and hint strings.
        if (type == TYPE_GIFT) {
            titleView.setText(CommonUtils.getStringByName(activity, "zz_dlg_copy_title_gift"));
            hintView.setText(CommonUtils.getStringByName(activity, "zz_dlg_copy_hint_gift"));
        } else if (type == TYPE_WECHAT) {
            titleView.setText(CommonUtils.getStringByName(activity, "zz_dlg_copy_title_wechat"));
            hintView.setText(CommonUtils.getStringByName(activity, "zz_dlg_copy_hint_wechat"));
        } else {
            // For any other type, the hint view is hidden rather than left empty, so the layout
            // closes up around the code.
            titleView.setText(CommonUtils.getStringByName(activity, "zz_dlg_copy_title_other"));
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        // Copying does not dismiss the dialog, so the player can copy again or read the hint; only
        // the close button shuts it.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 复制并提示“复制成功”
                CommonUtils.copyToClipboard(activity, code);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button is the only listener that dismisses the dialog.
                dismiss();
            }
        });
    }
}
