/*
 * Modal loading dialog that shows an animated image taken from resources looked up by name at run
 * time. HttpClient creates and shows it while a request runs and dismisses it when the request
 * ends.
 */
package com.ixvilia.http;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixvilia.login.AccountStore;

public class LoadingDialog extends Dialog {
    private ImageView imageView;
    private Context context;

    public LoadingDialog(Context context) {
        super(context, AccountStore.getResourceId("zz_MyDialogStyle", "style", context));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountStore.getResourceId("zz_loading_layout", "layout", context));
        setCanceledOnTouchOutside(false);
        imageView = (ImageView) findViewById(AccountStore.getResourceId("zz_img_loading", "id", context));
        // The image's drawable must be an AnimationDrawable or the cast throws. The animation
        // starts when the dialog is first created, and touches outside the dialog do not dismiss
        // it.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }
}
