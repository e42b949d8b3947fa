/*
 * Shows a full-screen, non-cancelable welcome image and closes it three seconds after configure
 * runs. The delayed task dismisses the dialog, sets ApiConfig.isWelcomeDone, and starts SdkManager
 * status polling when ApiConfig.welcomeAdPosition is "2". Tapping the image opens
 * ApiConfig.welcomeAdLinkUrl without closing the dialog.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixvilia.SdkManager;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.Logger;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 欢迎页弹窗，全屏展示配置的欢迎图片，
 * 3秒后自动关闭，支持点击图片打开配置的链接
 */
public class WelcomeDialog extends BaseDialog {

    private Activity activity;
    /** 欢迎图片视图 **/
    private ImageView welcomeImage;
    /** 延迟关闭弹窗的Handler **/
    private Handler handler;
    /** 3秒后自动关闭弹窗的任务 **/
    private Runnable dismissRunnable;

    /**
     * 构造方法，初始化弹窗宿主Activity
     * @param activity Activity实例
     */
    public WelcomeDialog(Activity activity) {
        super(activity);
        Logger.logInfo("welcome","dialog");
        this.activity = activity;
    }

    /**
     * 关闭欢迎弹窗并移除自动关闭任务，防止重复回调
     */
    private void dismissWelcome() {

        // Checking isShowing keeps a second call from dismissing an already closed dialog.
        // Removing the callback afterwards drops any pending run, which is harmless when called
        // from that run itself.
        if (isShowing()) {
            dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(dismissRunnable);
        }

    }

    /**
     * 配置弹窗属性：不可取消、全屏尺寸、加载欢迎图片，
     * 启动3秒延迟自动关闭任务
     */
    @Override
    public void configure() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Passes 1.0 for both ratios, so the dialog is sized to match the full screen.
        applyDefaultSize(1.0, 1.0);

        // 配置欢迎图片显示选项，设置拉伸类型为FIT_XY铺满容器
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setCrop(true)
                .build();
        // 加载配置的欢迎图片
        x.image().bind(welcomeImage, ApiConfig.welcomeAdImageUrl, options);

        // 初始化延迟任务，3秒后自动关闭弹窗
        handler = new Handler();
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissWelcome();
                ApiConfig.isWelcomeDone = true;
                // 配置值为"2"时启动状态轮询
                if (ApiConfig.welcomeAdPosition.equals("2")){
                    SdkManager.getInstance().startStatusPolling();
                }
            }
        };
        // Delay in milliseconds: 3000 gives the three seconds before the task runs.
        handler.postDelayed(dismissRunnable, 3000);


    }

    /**
     * 绑定欢迎图片点击事件，点击后打开配置的链接
     */
    @Override
    public void bindListeners() {
        welcomeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after the tap, and the timer still closes it.
                CommonUtils.openUrl(activity, ApiConfig.welcomeAdLinkUrl);
            }
        });
    }

    /**
     * 查找布局中的欢迎图片控件引用
     */
    @Override
    public void findViews() {
        welcomeImage = (ImageView) findViewById(AccountStore.getResourceId(
                "zz_img_welcome", "id", activity));
    }

    /**
     * 获取弹窗布局资源ID
     */
    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_welcome", "layout", activity);
    }

}
