/*
 * Adds a top-aligned text strip to the activity's content frame and removes it again. All view
 * work is posted to the UI thread, while the volatile shown flag is set at once on the caller's
 * thread. This lets isShown answer immediately, and a hide() that arrives before the posted show()
 * stops the strip from being added. An empty text falls back to a default string.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.CommonUtils;

/**
 * The "timed welfare is starting" strip across the top of the game screen. It shows itself on
 * construction (added to the activity's content frame) until hide().
 */
public class WelfareBanner {
    private final Activity activity;
    private View bannerView;
    private volatile boolean shown;

    public WelfareBanner(Activity activity, String text) {
        this.activity = activity;
        final String bannerText = CommonUtils.isEmpty(text)
                ? CommonUtils.getStringByName(activity, "zz_welfare_banner_default") : text;
        // Set before posting, so a hide() called between construction and the posted show() turns
        // that show() into a no-op.
        shown = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(bannerText);
            }
        });
    }

    private void show(String text) {
        // hide() may already have come in before this ran.
        if (!shown || bannerView != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // With no content frame there is nowhere to attach the strip, so shown is reset and
        // isShown reports false.
        if (content == null) {
            shown = false;
            return;
        }
        // Inflating against content with attachToRoot false resolves the layout's parameters
        // without attaching the view; addView below then attaches it exactly once.
        bannerView = LayoutInflater.from(activity).inflate(
                AccountStore.getResourceId("zz_welfare_banner", "layout", activity), content, false);
        TextView textView = (TextView) bannerView.findViewById(
                AccountStore.getResourceId("zz_tv_welfare_banner", "id", activity));
        textView.setText(text);
        // Full width and wrapped height, pinned to the top centre of the frame.
        content.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public boolean isShown() {
        return shown;
    }

    public void hide() {
        shown = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                // Cleared even when the view had no parent, so a pending show() from before cannot
                // be mistaken for an existing strip.
                bannerView = null;
            }
        });
    }
}
