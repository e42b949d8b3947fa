/*
 * Shows a single-button message dialog that is configured through setters. setTitle, setMessage
 * and setButton only store values. configure copies them into the views that findViews locates and
 * hides the title or message when it is empty. Values set after configure has run are not pushed
 * to the views by these setters. The button dismisses the dialog before calling the optional
 * ConfirmListener.
 */
package com.ixvilia.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.CommonUtils;

/**
 * 通用提示对话框
 * 支持自定义标题、内容文本及按钮事件回调
 * 可用于展示信息提示或操作确认，使用实例如：
 * <pre>
 *     SimpleDialog dialog = new SimpleDialog(context);
 *     dialog.setMessage("操作已完成");
 *     dialog.setButton("确定", new SimpleDialog.ConfirmListener() {
 *         @Override
 *         public void onConfirm() {
 *             // 执行确认操作
 *         }
 *     });
 *     dialog.show();
 * </pre>
 */
public class SimpleDialog extends BaseDialog {

    /** 上下文对象 **/
    private Context context;
    /** 标题文本控件 **/
    private TextView titleView;
    /** 消息内容文本控件 **/
    private TextView messageView;
    /** 确认按钮控件 **/
    private Button confirmButton;
    /** 标题内容 **/
    private String title;
    /** 消息内容 **/
    private String message;
    /** 按钮文字内容 **/
    private String buttonText;
    /** 确认按钮事件监听器 **/
    private ConfirmListener listener;

    /**
     * 对话框构造方法
     * 初始化上下文对象用于资源访问
     * @param context 上下文
     */
    public SimpleDialog(Context context) {
        super(context);
        // Needed for the resource-name lookups in findViews and getLayoutRes.
        this.context = context;
    }

    /**
     * 设置对话框标题
     * 若传入为空则不显示标题内容
     * @param pTitle 标题文本
     */
    public void setTitle(String pTitle) {
        // Normalises null or empty input to "". For example, setTitle(null) stores "", and
        // configure then hides the title view.
        title = CommonUtils.isEmpty(pTitle) ? "" : pTitle;
    }

    /**
     * 设置对话框消息内容
     * 若传入为空则不显示消息内容
     * @param pMessage 消息文本
     */
    public void setMessage(String pMessage) {
        message = CommonUtils.isEmpty(pMessage) ? "" : pMessage;
    }

    /**
     * 设置确认按钮文本及点击事件监听器
     * @param pButtonText 按钮文本
     * @param pConfirmListener 确认按钮点击事件监听器
     */
    public void setButton(String pButtonText, ConfirmListener pConfirmListener) {
        // A null text is ignored and any earlier text is kept. The listener, by contrast, is
        // always replaced, even by null.
        if (pButtonText != null) {
            buttonText = pButtonText;
        }
        // A null listener is allowed; the click handler then only dismisses.
        listener = pConfirmListener;
    }

    /**
     * 绑定确认按钮点击事件
     */
    @Override
    public void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog dismisses before the callback, so the listener can show another
                // dialog without this one still on screen.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * 查找布局中的标题、消息和按钮控件
     */
    @Override
    public void findViews() {
        // 获取确认按钮控件
        confirmButton = (Button) findViewById(AccountStore.getResourceId(
                "zz_no", "id", context));
        // 初始化标题文本控件
        titleView = (TextView) findViewById(AccountStore.getResourceId(
                "zz_title", "id", context));
        // 初始化消息内容文本控件
        messageView = (TextView) findViewById(AccountStore.getResourceId(
                "zz_message", "id", context));
    }

    /**
     * 配置对话框内容显示
     * 设置标题、消息内容及按钮文本
     */
    @Override
    public void configure() {
        // 设置不可点击外部取消
        setCanceledOnTouchOutside(false);

        // 配置标题显示
        if (!CommonUtils.isEmpty(title)) {
            titleView.setText(title);
            // Setting VISIBLE explicitly undoes a GONE left by an earlier configure call made with
            // an empty title.
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // 配置消息内容显示
        if (!CommonUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // 配置按钮文本
        if (buttonText != null) {
            confirmButton.setText(buttonText);
        }
    }

    /**
     * 获取对话框布局资源ID
     * @return 布局资源ID
     */
    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId(
                "zz_mydialog_layout", "layout", context);
    }

    /** 用于对话框创建时的初始化操作 **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates to the superclass; the dialog's setup happens in the overridden hooks.
        super.onCreate(savedInstanceState);
    }

    /**
     * 确认按钮点击事件回调接口
     * 用于处理用户确认操作
     */
    public interface ConfirmListener {
        /** 确认按钮被点击时调用 **/
        void onConfirm();
    }

}
