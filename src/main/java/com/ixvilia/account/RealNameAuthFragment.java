/*
 * Collects a name and ID number and sends them to RealNameAuth.verifyRealName. On success it
 * refreshes the user profile with the SDK callback, reloads setup info and leaves the screen. When
 * cached name and ID values exist and setup info marks the user as authenticated, initLayoutExtras
 * turns the form into a read-only display with the submit button hidden.
 */
package com.ixvilia.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.BaseHeadFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.AgeLimit;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.RealNameAuth;
import com.ixvilia.widget.SdkRequests;

public class RealNameAuthFragment extends BaseHeadFragment {

    private EditText nameEdit;
    private EditText idEdit;
    private Button confirmButton;
    private View tipsView;

    // ── layout ────────────────────────────────────────────────────────────────

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_auth_fragment", "layout", getActivity());
    }

    @Override
    protected void onContentReady(View root) {
        nameEdit = root.findViewById(AccountStore.getResourceId("zz_et_auth_name", "id", getActivity()));
        idEdit = root.findViewById(AccountStore.getResourceId("zz_et_auth_id", "id", getActivity()));
        confirmButton = root.findViewById(AccountStore.getResourceId("zz_btn_auth_yes", "id", getActivity()));
        tipsView = root.findViewById(AccountStore.getResourceId("zz_tv_auth_tips", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(CommonUtils.getStringByName(getActivity(), "zz_setting_smrz"));
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are passed untrimmed, with no local check in this class.
                RealNameAuth.verifyRealName(getActivity(),
                        nameEdit.getText().toString(),
                        idEdit.getText().toString(),
                        new RealNameAuth.RealNameCallback() {
                            @Override
                            public void onSuccess() {
                                // The profile fetch uses the global userId and the SDK's
                                // registered callback; goBack is called right after both refresh
                                // calls return.
                                SdkRequests.fetchUserProfile(
                                        ApiConfig.userId,
                                        SdkManager.getInstance().callBack);
                                SdkRequests.loadSetUpInfo(getActivity(), null);
                                goBack();
                            }
                        });
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
        String name = SystemUtil.getSharedString(ApiConfig.realNameKey);
        String idCard = SystemUtil.getSharedString(ApiConfig.idCardKey);
        // Both cached values must be non-empty and the setup flag set; otherwise the layout's
        // default editable form and visibility stay as they are.
        if (!CommonUtils.isEmpty(name) && !CommonUtils.isEmpty(idCard)) {
            if (SetUpInfo.getInstance().isIs_realname_auth()) {
                nameEdit.setText(name);
                idEdit.setText(idCard);
                confirmButton.setVisibility(View.GONE);
                // Removing focusability stops keyboard input, so the prefilled values can only be
                // viewed.
                nameEdit.setFocusable(false);
                idEdit.setFocusable(false);
                // The tip shows only for an age below minAdultAge; an age exactly equal to it
                // hides the tip.
                if (ApiConfig.realAge >= AgeLimit.minAdultAge) {
                    tipsView.setVisibility(View.GONE);
                } else {
                    tipsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
