/*
 * Shows the account settings screen and opens a child screen for each row. Views are found by
 * resource name in onContentReady, and initData builds the reusable child fragments and the
 * header. initListeners then wires one tap handler per row. initLayoutExtras fills the screen
 * through refreshInfo, at once or after SdkRequests.loadSetUpInfo finishes. refreshInfo copies the
 * shared SetUpInfo singleton into the labels and into `info`, and the password row's handler reads
 * that field. It also saves the bound phone to AccountStore, where the password rows check for it.
 */
package com.ixvilia.account;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.Tips;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.floatmenu.PopMenuLauncher;
import com.ixvilia.floatmenu.UserCenterFragment;
import com.ixvilia.login.AccountStore;
import com.ixvilia.order.WebPayFragment;
import com.ixvilia.vip.VipFragment;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.SdkRequests;
import com.ixvilia.widget.Task;

public class SetUpFragment extends BaseHeadFragment{

    /**
     * Public static handle set in initData to the latest instance, so code elsewhere can call
     * refreshInfo on it; nothing in this class clears it.
     */
    public static SetUpFragment instance;

    private TextView nameText;
    private TextView coinText;
    private TextView bdsjText;
    private TextView smrzText;
    private TextView szmmText;
    private TextView vipText;
    private TextView szmmPayText;
    private TextView settingText;
    private TextView switchText;

    private ImageView autoLoginIcon;

    private View nicknameLayout;
    private View coinLayout;
    private View szmmLayout;
    private View smrzLayout;
    private View bdsjLayout;
    private View vipLayout;
    private View szmmPayLayout;

    /**
     * Null until refreshInfo first runs, then the SetUpInfo singleton; only the login-password row
     * reads it.
     */
    private SetUpInfo info;

    /**
     * The child screens below are built once in initData and reused on every tap, so a Bundle
     * passed with setArguments replaces the one from the previous tap.
     */
    private UserInfoFragment userInfoFragment;//昵称修改

    private SetPasswordFragment setPasswordFragment;//设置密码

    private RealNameAuthFragment realNameFragment;//实名认证

    private BindPhoneFragment bindPhoneFragment;//绑定手机号

    private VipFragment vipFragment; //vip

    private WebPayFragment webPayFragment;//v币充值

    private EditPasswordFragment editPasswordFragment;//修改密码

    @Override
    protected void onContentReady(View root) {
        // Ids are resolved by name at run time through AccountStore.getResourceId instead of
        // generated R constants; a name absent from the layout leaves its field null.
        nicknameLayout = root.findViewById(AccountStore.getResourceId("zz_ll_user_nichen","id", getActivity()));
        coinLayout = root.findViewById(AccountStore.getResourceId("zz_ll_coin","id", getActivity()));
        vipLayout = root.findViewById(AccountStore.getResourceId("zz_ll_zs_vip","id", getActivity()));
        bdsjLayout = root.findViewById(AccountStore.getResourceId("zz_ll_bdsj","id", getActivity()));
        smrzLayout = root.findViewById(AccountStore.getResourceId("zz_ll_smrz","id", getActivity()));
        szmmLayout = root.findViewById(AccountStore.getResourceId("zz_ll_szmm","id", getActivity()));

        nameText = root.findViewById(AccountStore.getResourceId("zz_tv_name","id", getActivity()));
        coinText = root.findViewById(AccountStore.getResourceId("zz_tv_coin","id", getActivity()));
        bdsjText = root.findViewById(AccountStore.getResourceId("zz_tv_bdsj","id", getActivity()));
        TextView vipSlogan = root.findViewById(AccountStore.getResourceId("zz_tv_set_mm","id", getActivity()));
        smrzText = root.findViewById(AccountStore.getResourceId("zz_tv_smrz","id", getActivity()));
        szmmText = root.findViewById(AccountStore.getResourceId("zz_tv_szmm","id", getActivity()));
        vipText = root.findViewById(AccountStore.getResourceId("zz_tv_zs_vip","id", getActivity()));
        autoLoginIcon = root.findViewById(AccountStore.getResourceId("zz_img_zddl","id", getActivity()));

        szmmPayLayout = root.findViewById(AccountStore.getResourceId("zz_ll_szmm_pay","id", getActivity()));
        settingText = root.findViewById(AccountStore.getResourceId("zz_tv_setting_l","id", getActivity()));
        szmmPayText = root.findViewById(AccountStore.getResourceId("zz_tv_szmm_pay","id", getActivity()));
    }

    @Override
    protected void initData() {
        // Assigned here rather than in a constructor, so the static handle points at this object
        // only once the base class has started its setup.
        instance = this;
        userInfoFragment = new UserInfoFragment();
        setPasswordFragment = new SetPasswordFragment();
        realNameFragment = new RealNameAuthFragment();
        bindPhoneFragment = new BindPhoneFragment();
        vipFragment = new VipFragment();
        editPasswordFragment = new EditPasswordFragment();
        webPayFragment = new WebPayFragment();

        // When isLandscape is set the back button is hidden; refreshInfo uses the same flag to
        // choose which user panel to update.
        if(ApiConfig.isLandscape){
            getBackButton().setVisibility(View.GONE);
        }else{
            getBackButton().setVisibility(View.VISIBLE);
        }

        setTitle(CommonUtils.getStringByName(getActivity(), "zz_setting"));
        // switchText is assigned only here, and initListeners attaches a handler to it, so this
        // step must come before listener setup.
        switchText = setSwitchText(CommonUtils.getStringByName(getActivity(), "zz_switch"));
    }

    @Override
    protected void initListeners() {
        //昵称修改
        nicknameLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                addFragment(userInfoFragment);
            }
        });

        //v币充值
        coinLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The recharge screen takes an int under "payment" and a title string; both are
                // rebuilt on each tap because webPayFragment is the shared instance.
                Bundle bundle = new Bundle();
                bundle.putInt("payment", 3);
                bundle.putString("title", "V币充值");
                webPayFragment.setArguments(bundle);
                addFragment(webPayFragment);
            }
        });

        //设置/修改密码
        szmmLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Reads info, which is only assigned in refreshInfo; a click before the first
                // refresh does nothing.
                if (info == null) {
                    return;
                }
                // With a password already set, the edit screen opens, but only once a phone is
                // stored; otherwise the set-password screen opens without that check.
                if (info.isIs_set_password()){//修改密码
                    // AccountStore's phone is written by refreshInfo from login_phone, so a phone
                    // bound on the server passes this check after the next refresh.
                    if(CommonUtils.isEmpty(AccountStore.getPhone())){
                        SdkManager.sendToast("请先绑定手机号");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // editPasswordFragment is shared with the pay-password row, which passes type
                    // 2; the argument set just before addFragment decides which flow it shows.
                    bundle.putInt("type", 1);
                    editPasswordFragment.setArguments(bundle);
                    addFragment(editPasswordFragment);
                }else{//设置密码
                    addFragment(setPasswordFragment);
                }
            }
        });

        //实名认证
        smrzLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                addFragment(realNameFragment);
            }
        });

        switchText.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                //切换登录
                ApiConfig.isFirstWelcome = true;
                SdkManager.getInstance().onLogout();
            }
        });

        //绑定手机
        bdsjLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                addFragment(bindPhoneFragment);
            }
        });

        //特权中心
        vipLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                addFragment(vipFragment);
            }
        });

        autoLoginIcon.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                boolean isAutoLogin;
                // Flips the stored setting and its icon together: if auto login is on, the icon
                // becomes the closed switch and false is saved; otherwise the open switch and
                // true.
                if(AccountStore.isAutoLogin()){//自动登录已开启
                    autoLoginIcon.setImageResource(AccountStore.getResourceId("zz_switch_close", "mipmap", getActivity()));
                    isAutoLogin = false;
                }else{
                    autoLoginIcon.setImageResource(AccountStore.getResourceId("zz_switch_open", "mipmap", getActivity()));
                    isAutoLogin = true;
                }
                AccountStore.setAutoLogin(isAutoLogin);
            }
        });

        //设置/修改支付密码
        szmmPayLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Unlike the login-password row, this one ignores info and only requires a stored
                // phone.
                if(CommonUtils.isEmpty(AccountStore.getPhone())){
                    SdkManager.sendToast("请先绑定手机号");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                editPasswordFragment.setArguments(bundle);
                addFragment(editPasswordFragment);
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
        // If SetUpInfo reports true, the cached singleton is shown at once; otherwise the data is
        // loaded first and refreshInfo runs from the Task callback.
        if(SetUpInfo.isExitSetUp()){
            refreshInfo();
        }else{
            SdkRequests.loadSetUpInfo(getActivity(), new Task() {
                @Override
                public void execute() {
                    refreshInfo();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        // Like the view ids, the layout is found by its resource name.
        return AccountStore.getResourceId("zz_setup_fragment", "layout", getActivity());
    }

    /**
     * Copies SetUpInfo into every label and sets `info`; any exception from any step is swallowed,
     * so labels after the failing step keep their old text.
     */
    public void refreshInfo(){
        try{
            // Picks the same two switch images as the auto-login tap handler, so the icon matches
            // the stored flag each time the screen is refreshed.
            if(AccountStore.isAutoLogin()){//自动登录已开启
                autoLoginIcon.setImageResource(AccountStore.getResourceId("zz_switch_open", "mipmap", getActivity()));
            }else{
                autoLoginIcon.setImageResource(AccountStore.getResourceId("zz_switch_close", "mipmap", getActivity()));
            }

            info = SetUpInfo.getInstance();
            // A coin count of 120 shows as "120V币".
            coinText.setText(info.getCoin() + "V币");
            // With no login phone, the row shows the zz_setting_5vb string; with one, the number
            // is saved to AccountStore and shown masked by CommonUtils.maskPhone.
            if(CommonUtils.isEmpty(info.getLogin_phone())){
                bdsjText.setText(getResources().getString(AccountStore.getResourceId("zz_setting_5vb", "string", getActivity())));
            }else{
                AccountStore.savePhone(info.getLogin_phone());
                bdsjText.setText(CommonUtils.maskPhone(info.getLogin_phone()));
            }

            // A vip level of 3 shows as "VIP3".
            vipText.setText("VIP"+info.getVip_level());

            // The real-name row reuses the zz_setting_5vb string when not authenticated.
            if(info.isIs_realname_auth()){
                smrzText.setText("已认证");
            }else{
                smrzText.setText(getResources().getString(AccountStore.getResourceId("zz_setting_5vb", "string", getActivity())));
            }

            // The login-password and pay-password rows map true to zz_set and false to zz_not_set.
            if(info.isIs_set_password()){
                szmmText.setText(getResources().getString(AccountStore.getResourceId("zz_set", "string", getActivity())));
            }else{
                szmmText.setText(getResources().getString(AccountStore.getResourceId("zz_not_set", "string", getActivity())));
            }

            if(info.isIs_set_pay_password()){
                szmmPayText.setText(getResources().getString(AccountStore.getResourceId("zz_set", "string", getActivity())));
            }else{
                szmmPayText.setText(getResources().getString(AccountStore.getResourceId("zz_not_set", "string", getActivity())));
            }

            // Exactly one user panel is updated, chosen by isLandscape; the one not in use may
            // be null.
            if(ApiConfig.isLandscape){
                PopMenuLauncher.fragment.refreshUserInfo(info.getFace());
            }else{
                UserCenterFragment.instance.showUserInfo(info.getFace());
            }

            // Falls back to the login name when the nickname is empty.
            if(!CommonUtils.isEmpty(info.getNick_name())){
                nameText.setText(info.getNick_name());
            }else{
                nameText.setText(info.getLogin_name());
            }

            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; otherwise the tip icon would draw at zero size.
            Drawable tipsIcon = getResources().getDrawable(AccountStore.getResourceId("zz_tips", "drawable", getActivity()));
            tipsIcon.setBounds(0, 0, tipsIcon.getMinimumWidth(), tipsIcon.getMinimumHeight());
            // The tip icon sits to the right of the settings label only while Tips has a VIP tip,
            // and is removed otherwise.
            if(Tips.getInstance().isVipTip()){
                settingText.setCompoundDrawables(null,null,tipsIcon,null);
                settingText.setCompoundDrawablePadding(5);
            }else{
                settingText.setCompoundDrawables(null,null,null,null);
            }
        }catch (Exception e){}
    }
}
