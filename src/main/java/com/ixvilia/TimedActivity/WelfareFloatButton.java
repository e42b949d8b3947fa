/*
 * Adds a small button at the right edge of the activity's content frame and removes it again, with
 * all view work posted to the UI thread. The volatile shown flag is set at once on the caller's
 * thread, so a hide() that comes before the posted show() stops the button from being added.
 * Tapping it only shows a short toast; it starts nothing.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.CommonUtils;

/**
 * A small "福利" button at the right edge of the game screen while the welfare gets ready. It
 * shows itself on construction (added to the activity's content frame) until hide(); a tap tells
 * the player that the welfare is about to open.
 */
public class WelfareFloatButton {
    private final Activity activity;
    private View buttonView;
    private volatile boolean shown;

    public WelfareFloatButton(Activity activity) {
        this.activity = activity;
        // Set before posting, so a hide() called between construction and the posted show()
        // cancels it.
        shown = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    private void show() {
        // Returns when the button was hidden in the meantime, or when it is already attached, so
        // it is never added twice.
        if (!shown || buttonView != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Without a content frame the button cannot be placed, so shown is reset to false.
        if (content == null) {
            shown = false;
            return;
        }
        buttonView = LayoutInflater.from(activity).inflate(
                AccountStore.getResourceId("zz_welfare_float_button", "layout", activity), content, false);
        // The tap only shows a short toast from a string resource.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, CommonUtils.getStringByName(activity, "zz_welfare_float_tip"),
                        Toast.LENGTH_SHORT).show();
            }
        });
        // A 12 dp margin, converted to pixels through CommonUtils.dpToPx, is applied on all four
        // sides to keep the button off the screen edge.
        int margin = CommonUtils.dpToPx(activity, 12);
        // Wrapped size, vertically centred at the end edge of the frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        params.setMargins(margin, margin, margin, margin);
        content.addView(buttonView, params);
    }

    public void hide() {
        shown = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buttonView != null && buttonView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) buttonView.getParent()).removeView(buttonView);
                }
                // Cleared even when the view was never attached, so the reference to the inflated
                // view is dropped.
                buttonView = null;
            }
        });
    }
}
