/*
 * Shows a two-button prompt whose title and body come from the constructor and reports the user's
 * choice to an InputCallback. findViews must run before configure and bindListeners, because both
 * read the view fields it fills. Each button click first calls the callback with an empty string
 * and then dismisses the dialog.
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
 * 通用确认操作弹窗，支持标题与正文文本配置以及确认/取消按钮事件回调处理
 * 通过 {@link InputCallback} 接口传递用户操作结果
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * Kept so findViews and getLayoutRes can look up resource ids by name.
     */
    private Activity activity;
    /** 确认按钮视图 **/
    private Button rightButton;
    /** 取消按钮视图 **/
    private Button leftButton;
    /** 标题及正文文本视图 **/
    private TextView titleView, contentView;
    /** 操作结果回调监听器 **/
    private InputCallback listener;
    /** 弹窗标题文本 **/
    private String title;
    /** 弹窗正文文本 **/
    private String content;

    /**
     * 构造方法，传入Activity实例、标题、正文与操作结果回调监听器
     * @param activity Activity实例
     * @param title 弹窗标题文本
     * @param content 弹窗正文文本
     * @param callback 操作结果回调监听器
     */
    public ConfirmDialog(Activity activity, String title, String content, InputCallback callback) {
        super(activity);
        this.activity = activity;
        this.title=title;
        this.content=content;
        // The callback is not null-checked here or in the click handlers, so a null callback
        // throws on the first button click.
        listener = callback;
    }

    /**
     * 配置弹窗内容：若标题或正文文本非空则设置，否则隐藏对应文本视图
     */
    @Override
    public void configure() {
        // 设置标题，标题为空时隐藏
        if (!CommonUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            // Any title that CommonUtils.isEmpty accepts takes this branch. The view collapses
            // instead of leaving a blank row.
            titleView.setVisibility(View.GONE);
        }
        // 设置正文，正文为空时隐藏
        if (!CommonUtils.isEmpty(content)) {
            contentView.setText(content);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定确认按钮与取消按钮的点击事件
     */
    @Override
    public void bindListeners() {
        // The left button is the cancel action. onCancel runs while the dialog is still showing,
        // and dismiss follows.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 触发取消事件回调
                listener.onCancel("");
                // 关闭弹窗
                dismiss();
            }
        });

        // The right button is the confirm action. onConfirm runs before dismiss, the same order as
        // the cancel path.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 触发确认事件回调
                listener.onConfirm("");
                // 关闭弹窗
                dismiss();
            }
        });

    }

    /**
     * 设置弹窗尺寸并查找布局中的控件引用（标题、正文、取消按钮与确认按钮）
     */
    @Override
    public void findViews() {
        // The first argument is RATIO_33 in landscape and RATIO_67 otherwise, and the second is
        // always 0. The view lookups below need the layout to be in place.
        applyDefaultSize(ApiConfig.isLandscape ? RATIO_33 :RATIO_67, 0);
        // 获取标题文本视图
        titleView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_title", "id", activity));
        // 获取正文文本视图
        contentView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_contect", "id", activity));
        // 获取取消按钮
        leftButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_left", "id", activity));
        // 获取确认按钮
        rightButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_right", "id", activity));
    }

    /**
     * 获取弹窗布局资源ID
     */
    @Override
    public int getLayoutRes() {
        // 加载提示对话框布局
        return AccountStore.getResourceId("zz_dialog_tips", "layout", activity);
    }
}
