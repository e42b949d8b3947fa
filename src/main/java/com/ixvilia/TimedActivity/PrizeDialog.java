/*
 * Shows the outcome of a lucky-bag claim and hands the chosen option back through the dismiss
 * listener, which is the single exit for the ResultCallback. The constructor only stores its
 * arguments. BaseDialog.onCreate then calls findViews, configure and bindListeners in that order,
 * so the view fields stay null until the dialog is first shown. configure picks the won or the
 * empty look from the prize.
 */
package com.ixvilia.TimedActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.bean.ActivityReceiveInfo;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The result of a claim: the prize's image and name for the chosen lucky bag, or "未获得奖励" when
 * there is no prize (null or no prize id). Closing it (button or back key) answers the callback
 * once with the option.
 */
public class PrizeDialog extends BaseDialog {
    private final Activity activity;
    private final ActivityReceiveInfo prize;
    private final int option;
    private final TimedWelfareManager.ResultCallback callback;
    private TextView titleText, optionText, nameText;
    private ImageView prizeImage;
    private Button okButton;
    /**
     * Set by the first dismiss, so a later dismiss of the same dialog does not answer the callback
     * a second time.
     */
    private boolean answered;

    public PrizeDialog(Activity activity, ActivityReceiveInfo prize, int option,
                       TimedWelfareManager.ResultCallback callback) {
        super(activity);
        this.activity = activity;
        this.prize = prize;
        this.option = option;
        this.callback = callback;
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_prize_dialog", "layout", activity);
    }

    @Override
    public void findViews() {
        // Width is 33% of the screen width in landscape and 67% in portrait, and height 0 wraps
        // the content; for example, a portrait screen 1080 px wide gives (int)(1080 * 0.67) = 723
        // px.
        applyDefaultSize(ApiConfig.isLandscape ? RATIO_33 : RATIO_67, 0);
        titleText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_prize_title", "id", activity));
        optionText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_prize_option", "id", activity));
        prizeImage = (ImageView) findViewById(AccountStore.getResourceId("zz_img_prize", "id", activity));
        nameText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_prize_name", "id", activity));
        okButton = (Button) findViewById(AccountStore.getResourceId("zz_btn_prize_ok", "id", activity));
    }

    @Override
    public void configure() {
        // With outside touches ignored, the only ways out are the button and the back key, and
        // both end in dismiss and so in the dismiss listener.
        setCanceledOnTouchOutside(false);
        // option is 0-based but the string is formatted with option + 1, so option 0 shows as bag
        // 1.
        optionText.setText(activity.getString(
                AccountStore.getResourceId("zz_prize_option", "string", activity), option + 1));
        // A prize object without a prize id is shown the same way as no prize at all.
        if (prize != null && !CommonUtils.isEmpty(prize.getPrize_id())) {
            titleText.setText(CommonUtils.getStringByName(activity, "zz_prize_title_win"));
            nameText.setText(CommonUtils.toSafeString(prize.getPrize_name()));
            prizeImage.setVisibility(View.VISIBLE);
            // The same drawable stands in while loading and after a failed load, so a failed
            // download still shows a picture.
            int placeholder = AccountStore.getResourceId("zz_welfare_prize_default", "drawable", activity);
            ImageOptions options = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setLoadingDrawableId(placeholder)
                    .setFailureDrawableId(placeholder)
                    .build();
            // xUtils loads the image asynchronously and binds it into prizeImage when it arrives.
            x.image().bind(prizeImage, prize.getPrize_image(), options);
        } else {
            titleText.setText(CommonUtils.getStringByName(activity, "zz_prize_title_none"));
            nameText.setText(CommonUtils.getStringByName(activity, "zz_prize_none"));
            // GONE takes the image out of the layout, so the no-prize text closes up instead of
            // leaving an empty gap.
            prizeImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here instead of calling the callback directly keeps the button and
                // the back key (cancel ends in dismiss) on the one guarded path.
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (answered) {
                    return;
                }
                answered = true;
                if (callback != null) {
                    // The callback gets the option whether or not a prize was won.
                    callback.onResult(option);
                }
            }
        });
    }
}
