/*
 * Shows a red-packet prompt with two panels in one layout: an unopened panel holding the open
 * button and an opened panel holding the OK button. configure sizes the top image and the dialog,
 * shows the unopened panel, and fills the recharge and bonus text. Pressing open POSTs the pid.
 * Only on success does it swap the panels and call RedBagListener.onOpened. After an error the
 * unopened panel stays, so the user can press again. findViews must run before configure and
 * bindListeners, which use its fields.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvilia.http.HttpClient;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 红包领取弹窗，展示待开启与已开启两种状态切换界面，支持领取红包操作与结果回调
 * 领取成功后切换至已开启界面，展示充值金额与获得的V币信息
 */
public class RedBagDialog extends BaseDialog {

    /**
     * Supplies the window service, resource lookups and the context passed to HttpClient.
     */
    private Activity activity;
    /** 领取红包按钮，触发红包领取请求 **/
    private Button openButton;
    /** 确认按钮，关闭弹窗 **/
    private Button okButton;
    /** 未拆红包状态视图容器 **/
    private View unopenedView;
    /** 已拆红包状态视图容器 **/
    private View openedView;
    /** 红包图标视图 **/
    private ImageView topImage;
    /** 今日充值金额展示文本视图 **/
    private TextView todayRechargeText;
    /** 红包数值展示文本视图 **/
    private TextView redBagNumText;
    /** 屏幕高度 **/
    private int screenHeight;
    /** 当前充值累计金额展示字符串 **/
    private String recharge;
    /** 本次可领取的红包金额字符串 **/
    private String bonus;
    /** 红包标识，用于红包领取请求参数 **/
    private String pid;
    /** 红包领取结果回调 **/
    private RedBagListener listener;

    /**
     * 构造方法，初始化弹窗数据（充值金额、红包金额、红包标识与回调）
     * @param activity Activity实例
     * @param recharge 当前累计充值金额字符串
     * @param bonus 本次可领取的红包金额字符串
     * @param pid 红包标识
     * @param listener 红包领取结果回调
     */
    public RedBagDialog(Activity activity, String recharge, String bonus, String pid, RedBagListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.recharge = recharge;
        this.bonus = bonus;
        this.pid = pid;
    }

    /**
     * 向服务端发起领取红包请求，成功后切换展示已领取状态并通知回调
     * @param pid 红包标识
     */
    private void requestRedBag(String pid) {
        // 构造领取红包POST请求参数，携带红包标识
        RequestParams requestParams = new RequestParams(ApiConfig.redBagOpenUrl);
        // The pid travels as a query-string parameter even though the method is POST.
        requestParams.addQueryStringParameter("pid", pid);
        HttpClient.request(HttpMethod.POST, activity, requestParams, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                // 领取成功，切换至已开启视图，隐藏待开启按钮区域
                unopenedView.setVisibility(View.GONE);
                // 展示已开启视图
                openedView.setVisibility(View.VISIBLE);
                // 通知调用方领取成功
                listener.onOpened();
            }

            @Override
            public void onError2(String msg, int errorCode) {
            }
        });

    }

    /**
     * 配置弹窗界面尺寸、初始状态（显示待开启视图）以及充值金额、红包金额数据展示
     */
    @Override
    public void configure() {
        // 获取屏幕尺寸以控制图标区域高度
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        // The cast requires the image's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        // 将图标区域高度设置为屏幕高度的2/15
        layoutParams.height = screenHeight * 2 / 15;
        topImage.setLayoutParams(layoutParams);
        // 根据横竖屏配置设置弹窗目标尺寸
        if (ApiConfig.isLandscape) {
            // Each orientation passes its own pair of ratio constants to applyDefaultSize.
            applyDefaultSize(RATIO_33, RATIO_80);
        } else {
            applyDefaultSize(RATIO_67, RATIO_40);
        }
        // 初始状态：显示待开启按钮区域，隐藏已开启区域
        unopenedView.setVisibility(View.VISIBLE);
        // Explicitly resets the panels, so the unopened state shows even if the layout defines
        // other defaults.
        openedView.setVisibility(View.GONE);
        // 将当前充值金额拼接至展示文本
        todayRechargeText.setText("今日累计充值：" + recharge + "元");
        // 将本次红包金额拼接至展示文本
        redBagNumText.setText("获得" + bonus + "V币");
    }

    /**
     * 绑定领取按钮与确认按钮的点击事件
     */
    @Override
    public void bindListeners() {
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 触发红包领取请求，传入红包标识
                requestRedBag(pid);

            }
        });
        // Only closes the dialog; it does not call the listener.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭弹窗
                dismiss();
            }
        });

    }

    /**
     * 查找布局中的控件引用（按钮、视图容器、图标与文本）
     */
    @Override
    public void findViews() {
        // 获取领取按钮视图
        openButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_redbag_open", "id", activity));
        // 获取确认按钮视图
        okButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_redbag_ok", "id", activity));

        // 获取待开启状态视图容器
        unopenedView = findViewById(AccountStore.getResourceId("zz_rl_1", "id", activity));
        // 获取已开启状态视图容器
        openedView = findViewById(AccountStore.getResourceId("zz_ll_2", "id", activity));


        // 获取顶部图标视图
        topImage = (ImageView) findViewById(AccountStore.getResourceId("zz_img_up_1", "id", activity));
        // 获取第二个图标视图

        ImageView rewardImage = (ImageView) findViewById(AccountStore.getResourceId("zz_img_up_2", "id", activity));

        // 获取今日充值金额展示文本视图
        todayRechargeText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_today_recharge", "id", activity));
        // 获取红包数值展示文本视图
        redBagNumText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_redbag_num", "id", activity));

    }

    /**
     * 获取弹窗布局资源ID
     */
    @Override
    public int getLayoutRes() {
        // 加载红包领取弹窗布局
        return AccountStore.getResourceId("zz_dialog_redbag", "layout", activity);
    }

    /**
     * 红包领取结果回调接口
     */
    public interface RedBagListener {
        /**
         * 红包领取成功时调用
         */
        void onOpened();
    }
}
