/*
 * Shows a support panel whose views are looked up by resource name at run time, and wires each
 * action button to the text shown next to it. Each click reads the current text of its paired view
 * and passes it to a CommonUtils helper: open a group card, open a chat, dial a number or copy to
 * the clipboard. A long press on the image repeats the group-card action. The view fields stay
 * null until onContentReady runs, so initListeners only works after it.
 */
package com.ixvilia.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

public class ServiceFragment extends BaseHeadFragment {

    /**
     * Read at click time by both the group button and the image long press, so whatever text the
     * layout shows is what gets used.
     */
    private TextView groupNumberText;

    private TextView qqNumberText;

    private TextView tellNumberText;

    private TextView wechatNumberText;

    private ImageView qrImage;
    private TextView groupCopyButton;
    private TextView qqCopyButton;
    private TextView tellCopyButton;
    private TextView wechatCopyButton;

    @Override
    protected int getLayoutId() {
        // The layout is resolved by name through AccountStore.getResourceId with the host activity
        // rather than a compile-time R constant, and the view ids below are resolved the same way.
        return AccountStore.getResourceId("zz_kefu_fragment", "layout", getActivity());
    }

    @Override
    protected void onContentReady(View rootView) {

        qqNumberText = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_qq", "id", getActivity()));
        qqCopyButton = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_qq_copy", "id", getActivity()));
        groupNumberText = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_qunhao", "id", getActivity()));
        groupCopyButton = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_qunhao_copy", "id", getActivity()));
        tellNumberText = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_tell", "id", getActivity()));
        tellCopyButton = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_tell_copy", "id", getActivity()));
        wechatNumberText = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_wechat", "id", getActivity()));
        wechatCopyButton = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_wechat_copy", "id", getActivity()));
        qrImage = (ImageView) rootView.findViewById(AccountStore.getResourceId("zz_img_qq_qun", "id", getActivity()));

    }

    @Override
    protected void initData() {
        // In landscape, per ApiConfig.isLandscape, the back button is removed from layout entirely
        // (GONE, not just invisible); otherwise it is shown.
        getBackButton().setVisibility(ApiConfig.isLandscape ? View.GONE : View.VISIBLE);
        setTitle(CommonUtils.getStringByName(getActivity(), "zz_kefu"));
    }


    @Override
    protected void initListeners() {

        // Each listener reads its text view when clicked, not when the listener is built, so text
        // set after setup is still picked up.
        groupCopyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CommonUtils.openQqGroupCard(getActivity(), groupNumberText.getText().toString());
            }
        });
        qqCopyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CommonUtils.openQqChat(getActivity(), qqNumberText.getText().toString());
            }
        });
        tellCopyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CommonUtils.dialPhone(getActivity(), tellNumberText.getText().toString());
            }
        });

        wechatCopyButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Unlike the other three buttons, this one opens nothing and only copies the shown
                // text.
                CommonUtils.copyToClipboard(getActivity(), wechatNumberText.getText().toString());
            }
        });
        // Returning true consumes the long press, so no ordinary click fires after it.
        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils.openQqGroupCard(getActivity(), groupNumberText.getText().toString());
                return true;
            }
        });
    }


    /**
     * No extra layout work is needed for this panel.
     */
    @Override
    protected void initLayoutExtras() {

    }

}
