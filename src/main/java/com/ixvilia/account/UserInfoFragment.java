/*
 * Lets the user edit profile fields (nickname, gender, avatar) and copy the account name and user
 * id. Taps open an InputDialog, a ListDialog of options, or a camera or gallery activity. Every
 * edit ends in updateField, which PUTs one key to ApiConfig.profileUrl. On success it writes the
 * value into SetUpInfo and, for the avatar and nickname, refreshes the side or user-center panel.
 * An avatar first goes through onActivityResult and uploadFace, and only the resulting URL is
 * sent. cameraFile is kept in the saved state so a camera shot can still be found after the screen
 * is rebuilt.
 */
package com.ixvilia.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.dialog.InputCallback;
import com.ixvilia.dialog.InputDialog;
import com.ixvilia.dialog.ListDialog;
import com.ixvilia.floatmenu.PopMenuLauncher;
import com.ixvilia.floatmenu.UserCenterFragment;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.login.QqLogin;
import com.ixvilia.login.WeChatLogin;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;
import com.ixvilia.widget.SdkRequests;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class UserInfoFragment extends BaseHeadFragment{

    private ImageView headImage;//头像
    private TextView sexText;//性别
    private TextView accountText;//账号
    /**
     * Static so that the static refreshBindStatus can reach them; they keep pointing at the views
     * of the most recently built instance.
     */
    private static TextView wechatText;//微信
    private static TextView qqText;//QQ
    private TextView nickText;//昵称
    private TextView userIdText;//用户id

    private View nickLayout;
    private View sexLayout;
    private View qqLayout;
    private View wechatLayout;
    private View avatarLayout;
    private View userIdLayout;

    /**
     * cameraFile is the cache file the camera writes into, and photoUri is the URI handed to the
     * camera for it; onActivityResult reads the path back from cameraFile.
     */
    private Uri photoUri;//相机生成uri
    private File cameraFile;

    //昵称字段
    private String nickKey = "nick_name";
    //性别字段
    private String genderKey  = "gender";
    //qqkey
    private String qqKey = "qq";
    //头像key
    private String faceKey = "face";

    /**
     * One shared list, cleared and refilled before each dialog, so the dialog's item texts are
     * either the avatar choices or the gender choices.
     */
    private List<String> optionList = new ArrayList<>();

    private View accountLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system may rebuild this screen while the camera is in front; the photo's file comes
        // back with the saved state.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so it fits in the Bundle; a null from before any camera use is
        // stored and restored as null.
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Override
    protected void onContentReady(View root) {
        headImage = root.findViewById(AccountStore.getResourceId("zz_img_head","id", getActivity()));
        avatarLayout = root.findViewById(AccountStore.getResourceId("zz_ll_head","id", getActivity()));
        accountLayout = root.findViewById(AccountStore.getResourceId("zz_ll_account","id", getActivity()));

        nickLayout = root.findViewById(AccountStore.getResourceId("zz_ll_nick","id", getActivity()));
        sexLayout = root.findViewById(AccountStore.getResourceId("zz_ll_sex","id", getActivity()));
        qqLayout = root.findViewById(AccountStore.getResourceId("zz_ll_qq","id", getActivity()));
        wechatLayout = root.findViewById(AccountStore.getResourceId("zz_ll_wechat","id", getActivity()));

        wechatText = root.findViewById(AccountStore.getResourceId("zz_tv_wechat","id", getActivity()));
        qqText = root.findViewById(AccountStore.getResourceId("zz_tv_qq","id", getActivity()));
        sexText = root.findViewById(AccountStore.getResourceId("zz_tv_sex","id", getActivity()));
        nickText = root.findViewById(AccountStore.getResourceId("zz_tv_nick","id", getActivity()));
        accountText = root.findViewById(AccountStore.getResourceId("zz_tv_account","id", getActivity()));

        userIdLayout = root.findViewById(AccountStore.getResourceId("zz_ll_user_id","id", getActivity()));
        userIdText =  root.findViewById(AccountStore.getResourceId("zz_tv_user_id","id", getActivity()));

    }

    @Override
    protected void initData() {
        setTitle(CommonUtils.getStringByName(getActivity(), "zz_edit_data"));
        //判断是否配置qq
        if(CommonUtils.isEmpty(QqLogin.appId)){
            qqLayout.setVisibility(View.GONE);
        }
        //判断是否配置微信
        if(CommonUtils.isEmpty(WeChatLogin.appId) || CommonUtils.isEmpty(WeChatLogin.appSecret)){
            wechatLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        //昵称修改
        nickLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The dialog starts with the current label text; when initLayoutExtras set only a
                // hint, that text is empty.
                new InputDialog(getActivity(), "修改昵称", nickText.getText().toString().trim(),
                        new InputCallback() {
                            @Override
                            public void onCancel(String content) {

                            }

                            @Override
                            public void onConfirm(String content) {
                                updateField(nickKey, content);
                                // The label is updated at once, before the server confirms; a
                                // failed request puts the saved nickname back.
                                nickText.setText(content);
                            }
                        }).show();
            }
        });

        //点击改变头像
        avatarLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The third entry matches no branch in showOptionDialog, so picking it just closes
                // the dialog.
                optionList.clear();
                optionList.add("拍照");
                optionList.add("相册");
                optionList.add("取消");
                // Empty title and option text for the avatar dialog.
                showOptionDialog("","");
            }
        });

        //点击修改性别
        sexLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // List order gives the gender code that is sent: 男 is 0, 女 is 1, 保密 is 2, the same
                // mapping initLayoutExtras and onError2 use.
                optionList.clear();
                optionList.add("男");
                optionList.add("女");
                optionList.add("保密");
                showOptionDialog("选择性别", sexText.getText().toString());
            }
        });

        //点击绑定QQ
        qqLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The result goes to SdkManager's shared callBack, not back to this fragment.
                QqLogin.login(getActivity(), 2, SdkManager.getInstance().callBack);
            }
        });

        //点击绑定微信
        wechatLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                WeChatLogin.login(getActivity(), 2, SdkManager.getInstance().callBack);
            }
        });

        //复制账号
        accountLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Copies the login name from SetUpInfo rather than from the label, so an empty
                // name copies the empty value, not the hint.
                CommonUtils.copyToClipboard(getActivity(), SetUpInfo.getInstance().getLogin_name());
            }
        });

        //复制用户id
        userIdLayout.setOnClickListener(new BaseHeadFragment.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                CommonUtils.copyToClipboard(getActivity(), ApiConfig.currentUser.getUserId());
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
        // Fields with no value get the zz_not_set string as a hint, not as text, so getText still
        // returns an empty string for them.
        SetUpInfo info = SetUpInfo.getInstance();
        if(CommonUtils.isEmpty(info.getLogin_name())){
            accountText.setHint(getResources().getString(AccountStore.getResourceId("zz_not_set","string", getActivity())));
        }else{
            accountText.setText(info.getLogin_name());
        }

        if(CommonUtils.isEmpty(info.getNick_name())){
            nickText.setHint(getResources().getString(AccountStore.getResourceId("zz_not_set","string", getActivity())));
        }else{
            nickText.setText(info.getNick_name());
        }

        if(!CommonUtils.isEmpty(info.getFace())){
            ImageUtils.bindCircularImage(headImage, info.getFace(), true);
        }

        userIdText.setText(ApiConfig.currentUser.getUserId());

        // Gender codes 0, 1 and 2 map to 男, 女 and 保密; any other value leaves the label empty with
        // the not-set hint.
        if(info.getGender() == 2){
            sexText.setText("保密");
        }else if(info.getGender() == 0){
            sexText.setText("男");
        }else if(info.getGender() == 1){
            sexText.setText("女");
        }else{
            sexText.setHint(getResources().getString(AccountStore.getResourceId("zz_not_set","string", getActivity())));
        }

        // Fills the QQ and WeChat bind labels now that their static views point at this layout.
        refreshBindStatus();//刷新QQ/微信绑定状态
    }

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_user_fragment","layout", getActivity());
    }

    /*
     *获取对应文件选择结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //getPath需要api大于19
        String imagePath;
        // Request codes match the ones used by openCamera (101) and openGallery (102); other codes
        // and any result other than RESULT_OK are ignored.
        switch (requestCode){
            case 101://拍照
                if (resultCode != Activity.RESULT_OK){
                    return;
                }
                // The camera returns no path, so the path comes from cameraFile, which onCreate
                // restores if the screen was rebuilt meanwhile.
                imagePath = cameraFile.getPath();
                uploadFace(imagePath);
                break;
            case 102://相册
                if(resultCode != Activity.RESULT_OK){
                    return;
                }
                // On KitKat and later the gallery can return document URIs, so
                // ImageUtils.getRealPath resolves them; older versions use getPathFromIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    imagePath = ImageUtils.getRealPath(data, getActivity());
                }else {
                    imagePath = ImageUtils.getPathFromIntent(data, getActivity());
                }
                uploadFace(imagePath);
                break;
        }
    }

    /*
     *显示选项列表
     */
    private void showOptionDialog(String title,String optionText){
        // The choice is matched by its text, so avatar and gender lists share one handler; for
        // gender the list position is sent as the code.
        new ListDialog(getActivity(),optionList, title, optionText, new ListDialog.ItemListener() {
            @Override
            public void onItemSelected(String content, int position) {
                if(content.equals("拍照")){
                    openCamera();
                }else if(content.equals("相册")){
                    openGallery();
                }else if(content.equals("男") || content.equals("女") || content.equals("保密")){
                    updateField(genderKey, position);
                    // The label changes before the server answers; onError2 rewrites it from
                    // SetUpInfo if the request fails.
                    sexText.setText(content);
                }
            }
        }).show();
    }

    /*
     *调用相册
     */
    private void openGallery(){
        // Any image type can be picked; the result comes back to onActivityResult with code 102.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, 102);
    }

    /*
      调用拍照
     */
    private void openCamera(){
        // A new cache file is made on every camera tap, replacing the one from any earlier tap.
        cameraFile = ImageUtils.newCacheFile(getActivity());
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            //如果在Android7.0以上,使用FileProvider获取Uri
            String packageName = AppInfoUtils.getPackageName(getActivity());
            photoUri = FileProvider.getUriForFile(getActivity(), packageName + ".fileProvider", cameraFile);
        }else{
            photoUri = Uri.fromFile(cameraFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image into cameraFile instead of returning
        // a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 101);
    }

    /*
     *修改用户信息
     */
    private void updateField(final String key, final Object value){
        // Sends a PUT with a one-key JSON body, e.g. {"gender":1}. Local state is changed only on
        // success; on an error the nickname or gender label shows the saved value again.
        RequestParams requestParams = new RequestParams(ApiConfig.profileUrl);
        Map<String,Object> map = new HashMap<>();
        // Choosing 保密 sends {"gender":2} to ApiConfig.profileUrl.
        map.put(key, value);
        requestParams.setBodyContent(JsonUtil.mapToJsonString(map));
        HttpClient.request(HttpMethod.PUT, getActivity(), requestParams, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                // An avatar change stores the new URL, pushes it to whichever panel isLandscape
                // selects, and only then redraws the avatar here, so a failed upload leaves the
                // old picture.
                if(key.equals(faceKey)){//更改头像
                    SetUpInfo.getInstance().setFace((String) value);
                    if(ApiConfig.isLandscape){
                        PopMenuLauncher.fragment.refreshUserInfo((String) value);
                    }else{
                        UserCenterFragment.instance.showUserInfo((String) value);
                    }

                    ImageUtils.bindCircularImage(headImage, (String) value, true);
                }else if(key.equals(nickKey)){//更改昵称
                    // The panel is refreshed with the stored face even though only the nickname
                    // changed.
                    SetUpInfo.getInstance().setNick_name((String) value);
                    if(ApiConfig.isLandscape){
                        PopMenuLauncher.fragment.refreshUserInfo(SetUpInfo.getInstance().getFace());
                    }else{
                        UserCenterFragment.instance.showUserInfo(SetUpInfo.getInstance().getFace());
                    }
                }else if(key.equals(genderKey)){//更改性别
                    // The gender arrives as a boxed int list position, so it is cast back to
                    // Integer.
                    SetUpInfo.getInstance().setGender((Integer) value);
                }
                SdkManager.sendToast("修改成功");
            }

            @Override
            public void onError2(String ex, int code) {
                // The avatar has no rollback case because headImage is only changed on success.
                if(key.equals(nickKey)){
                    nickText.setText(SetUpInfo.getInstance().getNick_name());
                }else if(key.equals(genderKey)){
                    int gender = SetUpInfo.getInstance().getGender();
                    // A code outside 0 to 2 leaves the label as an empty string.
                    sexText.setText(gender == 0 ? "男" : gender == 1 ? "女" : gender == 2 ? "保密" : "");
                }
            }
        });
    }

    /*
     *上传头像并得到url
     */
    private void uploadFace(String imagePath){
        // The profile is updated only after the upload reports a URL in onResult.
        SdkRequests.uploadImage(getActivity(), imagePath, new SdkRequests.UploadCallback() {
            @Override
            public void onResult(String imageUrl) {
                updateField(faceKey, imageUrl);
            }
        });
    }

    /**
     * Static so it can be called without an instance; each label is skipped while its view is
     * still null.
     */
    public static void refreshBindStatus(){
        if(qqText != null){
            // An empty qq or wechat value in SetUpInfo shows 未绑定, any other value shows 已绑定.
            qqText.setText(CommonUtils.isEmpty(SetUpInfo.getInstance().getQq()) ? "未绑定" : "已绑定");
        }
        if(wechatText != null){
            wechatText.setText(CommonUtils.isEmpty(SetUpInfo.getInstance().getWechat()) ? "未绑定" : "已绑定");
        }
    }
}
