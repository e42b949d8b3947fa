/*
 * Shows an exit confirmation with an optional image. The left button dismisses the dialog, reports
 * an exit through TrackingReporter only when exitGame is true, and finishes the host activity
 * either way. The right button only dismisses. findViews sets the left label from exitGame. The
 * image opens ApiConfig.exitAdLinkUrl when that value is neither empty nor the text "null".
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvilia.core.TrackingReporter;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;

/**
 * 退出确认弹窗，在用户试图离开游戏时展示确认提示界面
 * 左侧按钮根据标识显示"退出游戏"或"返回游戏"，点击后关闭当前Activity
 */
public class SignOutDialog extends BaseDialog {

    /**
     * The activity that the left button finishes; it is also used for resource lookups and
     * openUrl.
     */
    private Activity activity;
    /** 弹窗图片，点击可打开配置的链接 **/
    private ImageView signOutImage;
    /** 取消按钮，关闭弹窗 **/
    private Button rightButton;
    /** 确认按钮，关闭弹窗并结束当前Activity **/
    private Button leftButton;
    /** 是否同时退出游戏的标识 **/
    private boolean exitGame;

    /**
     * 构造方法，传入退出游戏标识
     * @param activity Activity实例
     * @param exitGame 是否在确认时一并退出游戏
     */
    public SignOutDialog(Activity activity, boolean exitGame) {
        super(activity);
        this.activity = activity;
        this.exitGame = exitGame;


    }

    /**
     * 配置退出弹窗界面，加载配置的弹窗图片
     */
    @Override
    public void configure() {
        // Outside touches do not close the dialog. setCancelable is not called here, so the back
        // key keeps its default behaviour.
        setCanceledOnTouchOutside(false);
        // The value is skipped when it is empty or the text "null". In that case the image keeps
        // whatever the layout provides.
        if (!CommonUtils.isEmpty(ApiConfig.oaid)) {
            if (!CommonUtils.toSafeString(ApiConfig.oaid).equals("null")) {
                // 加载配置的弹窗图片
                ImageUtils.bindCircularImage(signOutImage, ApiConfig.oaid, false);
            }
        }

    }

    /**
     * 绑定按钮与图标的点击事件
     */
    @Override
    public void bindListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                dismiss();
                // 如果需要退出游戏，触发退出事件
                if (exitGame) {
                    TrackingReporter.onExit();
                }
                // Runs whether or not exitGame is set. Dismissing first keeps the dialog window
                // from staying attached to a finishing activity.
                activity.finish();

            }
        });


        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅关闭弹窗
                dismiss();
            }
        });

        signOutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty or "null" link the tap does nothing and the dialog stays open.
                // With a valid link the link opens and then the dialog closes.
                if (!CommonUtils.isEmpty(ApiConfig.exitAdLinkUrl)) {
                    if (!CommonUtils.toSafeString(ApiConfig.exitAdLinkUrl).equals("null")) {
                        // 打开配置的链接
                        AccountStore.openUrl(activity, ApiConfig.exitAdLinkUrl, "", "");
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * 查找布局中的控件引用（确认按钮、取消按钮与弹窗图片）
     */
    @Override
    public void findViews() {
        // 获取左侧确认按钮
        leftButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_update_left", "id", activity));
        // 获取右侧取消按钮
        rightButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_update_right", "id", activity));
        // 获取弹窗图片视图
        signOutImage = (ImageView) findViewById(AccountStore.getResourceId("zz_img_signout", "id", activity));

        // 根据是否退出游戏调整左侧按钮文字
        leftButton.setText(exitGame ? "退出游戏" : "返回游戏");
    }

    /**
     * 获取弹窗布局资源ID
     */
    @Override
    public int getLayoutRes() {
        // 加载退出确认弹窗布局
        return AccountStore.getResourceId("zz_dialog_signout", "layout", activity);
    }
}
