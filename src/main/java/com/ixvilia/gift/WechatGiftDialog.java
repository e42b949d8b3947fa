/*
 * Shows a QR image whose size comes from the dialog width that applySize returns after fitting the
 * dialog to the screen. A long press on the image copies a fixed text to the clipboard. configure
 * and bindListeners both use the qrImage that findViews looks up, so they depend on findViews
 * having run before them.
 */
package com.ixvilia.gift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

public class WechatGiftDialog extends BaseDialog {
    private ImageView qrImage;
    private Activity activity;

    public WechatGiftDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_wechat_gift", "layout", activity);
    }

    @Override
    public void findViews() {
        qrImage = (ImageView) findViewById(AccountStore.getResourceId("zz_img_qr_code", "id", activity));
    }

    @Override
    public void configure() {
        // Size ratios and fit mode depend on isLandscape; applySize returns the width used to
        // size the QR image.
        double w = !ApiConfig.isLandscape ? RATIO_67 : 0.73;
        double h = !ApiConfig.isLandscape ? 1.38 : RATIO_83;
        int dialogWidth;
        int mode = !ApiConfig.isLandscape ? MODE_WIDTH : MODE_HEIGHT;
        dialogWidth = applySize(w, h, mode);

        ViewGroup.LayoutParams params = qrImage.getLayoutParams();
        // The image is square at a third of the returned width: 900 gives 300 by 300, and integer
        // division drops the remainder, so 1000 gives 333.
        params.height = params.width = dialogWidth / 3;
        qrImage.setLayoutParams(params);
    }

    @Override
    public void bindListeners() {
        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click follows it.
                CommonUtils.copyToClipboard(activity, "game2217");
                return true;
            }
        });
    }


}
