package com.ixvilia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvilia.login.AccountStore;

/**
 * Frame of the SDK's dialogs: sets the layout, then calls findViews, configure and bindListeners
 * in that order, and sizes the window as a share of the screen.
 */
public abstract class BaseDialog extends Dialog {
    public static final double RATIO_HALF = 0.5;
    public static final double RATIO_33 = 0.33;
    public static final double RATIO_40 = 0.4;
    public static final double RATIO_67 = 0.67;
    public static final double RATIO_80 = 0.8;
    public static final double RATIO_83 = 0.83;
    /** applySize: the width is a share of the screen width, the height a multiple of the width. */
    public static final int MODE_WIDTH = 1;
    /** applySize: the height is a share of the screen height, the width a multiple of the height. */
    public static final int MODE_HEIGHT = 2;

    public BaseDialog(Context context) {
        // The dialog style is looked up by name at run time, like every layout and id in these
        // dialogs.
        super(context, AccountStore.getResourceId("zz_MyDialogStyle", "style", context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first so findViews can find the views. configure and
        // bindListeners then rely on the fields that findViews filled.
        setContentView(getLayoutRes());
        findViews();
        configure();
        bindListeners();
    }

    public abstract int getLayoutRes();

    public abstract void findViews();

    public abstract void configure();

    public abstract void bindListeners();

    /** Sizes the window as shares of the screen's width and height; 0 wraps the content. */
    public void applyDefaultSize(double widthRatio, double heightRatio) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // A ratio of 0 or below wraps that side. For example, 0.8 on a 1080-pixel-wide screen
        // gives 864 pixels, and fractions are truncated.
        setWindowSize(widthRatio > 0 ? (int) (metrics.widthPixels * widthRatio) : ViewGroup.LayoutParams.WRAP_CONTENT,
                heightRatio > 0 ? (int) (metrics.heightPixels * heightRatio) : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sizes the window from one screen side (mode) and the aspect ratio of the other; returns the
     * width in pixels.
     */
    public int applySize(double w, double h, int mode) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width;
        int height;
        // Any mode other than MODE_HEIGHT is treated as MODE_WIDTH. For example, MODE_HEIGHT with
        // h 0.5 and w 1.5 on a 1920-pixel-tall screen gives a height of 960 and a width of 1440.
        if (mode == MODE_HEIGHT) {
            height = (int) (metrics.heightPixels * h);
            width = (int) (height * w);
        } else {
            width = (int) (metrics.widthPixels * w);
            height = (int) (width * h);
        }
        setWindowSize(width, height);
        return width;
    }

    private void setWindowSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }
}
