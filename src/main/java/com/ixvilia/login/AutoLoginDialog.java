/*
 * Shows a dialog that can't be cancelled after a saved account is picked: a loading image, a
 * greeting with the account name, and a button that closes the dialog and calls
 * InputCallback.onConfirm. configure uses nameView and loadingImage, so findViews must run first.
 * setAccountName must come before configure. setListener must come before the button is pressed.
 * The size depends on ApiConfig.isLandscape.
 */
package com.ixvilia.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.dialog.InputCallback;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ApiConfig;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AutoLoginDialog extends BaseDialog {



    private Button loginButton;
    private Context context;
    private InputCallback listener;
    private String accountName;
    private TextView nameView;
    private ImageView loadingImage;

    public AutoLoginDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setListener(InputCallback listener) {
        this.listener = listener;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void configure() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // setIgnoreGif(false) lets xUtils play the GIF instead of treating it as a still image,
        // and the image is cropped to fill the view.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();

        x.image().bind(loadingImage, "https://files.sdkhost.example/files/other/01f20644732f11ebb254525400ae7b54.gif", imageOptions);

        // With an empty name no greeting is set, and the view keeps the text its layout gives it.
        if (!CommonUtils.isEmpty(accountName)) {
            Spannable greeting = new SpannableString("欢迎您，" + accountName);
            // The span covers characters 0 to 4, the fixed four-character prefix. Only the prefix
            // takes the zz_huise color; the account name keeps the view's own text color.
            greeting.setSpan(new ForegroundColorSpan(context.getResources().getColor(AccountStore.getResourceId("zz_huise", "color", context))), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.setText(greeting);
        }

        double widthRatio;
        double heightRatio;
        // When isLandscape is true the dialog uses half width and 67% height; otherwise 80%
        // width and 33% height.
        if (ApiConfig.isLandscape) {
            widthRatio = RATIO_HALF;
            heightRatio = RATIO_67;

        } else {
            widthRatio = RATIO_80;
            heightRatio = RATIO_33;
        }
        applyDefaultSize(widthRatio, heightRatio);
    }

    @Override
    public void bindListeners() {
        setCanceledOnTouchOutside(false);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, and setListener must have been
                // called before this click.
                dismiss();
                // The button confirms the switch to another account through InputCallback.
                listener.onConfirm("");
            }
        });
    }

    @Override
    public void findViews() {
        // Resource ids are looked up by name at runtime through AccountStore.getResourceId, with
        // the dialog's context.
        nameView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_loginname", "id", context));

        loginButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_auto_login", "id", context));

        LinearLayout linearLayout =  (LinearLayout) findViewById(AccountStore.getResourceId("zz_ll_auto_login", "id", context));

        loadingImage = (ImageView) findViewById(AccountStore.getResourceId("zz_img_load", "id", context));
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_auto_login", "layout", context);
    }
}
