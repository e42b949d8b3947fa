/*
 * Shows a server-supplied activity image. Tapping the image opens the configured link through
 * AccountStore.openUrl and then dismisses the dialog. When no link is configured, the tap does
 * nothing and the dialog stays open. The close button always just dismisses.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 活动图片弹窗：展示服务器配置的活动图片，点击图片打开配置的链接（链接为空时无反应）并关闭弹窗，
 * 下方的关闭按钮关闭弹窗。
 */
public class ImageDialog extends BaseDialog {

    private Activity activity;
    /** 活动图片视图 **/
    private ImageView imageView;
    /** 关闭按钮 **/
    private Button closeButton;
    /** 图片地址 **/
    private String imgUrl;
    /** 点击图片打开的链接 **/
    private String linkUrl;
    /** 链接页面标题 **/
    private String title;

    /**
     * @param activity Activity实例
     * @param imgUrl 图片地址
     * @param linkUrl 点击图片打开的链接
     * @param title 链接页面标题
     */
    public ImageDialog(Activity activity, String imgUrl, String linkUrl, String title) {
        super(activity);
        this.activity = activity;
        this.imgUrl = imgUrl;
        this.linkUrl = linkUrl;
        this.title = title;
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_image", "layout", activity);
    }

    @Override
    public void findViews() {
        imageView = (ImageView) findViewById(AccountStore.getResourceId("zz_img_activity", "id", activity));
        closeButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_image_close", "id", activity));
    }

    @Override
    public void configure() {
        // Width is 40% of the screen width in landscape and 80% in portrait, with the height
        // wrapped around the image.
        applyDefaultSize(ApiConfig.isLandscape ? RATIO_40 : RATIO_80, 0);
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();
        // The image loads asynchronously with no loading or failure drawable, so the view stays
        // blank until the load finishes, or for good if it fails.
        x.image().bind(imageView, imgUrl, options);
    }

    @Override
    public void bindListeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 服务器未配置链接时为空串或"null"
                if (CommonUtils.isEmpty(linkUrl) || linkUrl.equals("null")) {
                    return;
                }
                // The title goes through CommonUtils.toSafeString, and the link is opened with the
                // tag "TAG_ACTIVITY".
                AccountStore.openUrl(activity, linkUrl, CommonUtils.toSafeString(title), "TAG_ACTIVITY");
                // Dismissed only after the link has been opened; the early return above leaves the
                // dialog open.
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button dismisses whether or not a link is set.
                dismiss();
            }
        });
    }
}
