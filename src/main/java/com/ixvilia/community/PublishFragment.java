/*
 * Drives a screen for writing a post: text entry, a grid of up to nine picked images, and a prompt
 * to set a nickname when none is stored. imagePaths holds the chosen local file paths plus, while
 * there is room, one trailing empty string that the grid treats as the add slot. Tapping that slot
 * opens a source picker that starts the camera (request 101) or the gallery (request 102), and
 * onActivityResult passes the returned path to addImage. Publishing uploads each image through
 * SdkRequests, keeps the returned URLs in selection order, and posts the text, game id and URLs
 * once every slot is filled; with no images it posts the text alone. initLayoutExtras and
 * initListeners use the views found in onContentReady.
 */
package com.ixvilia.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;
import com.ixvilia.widget.MyGridView;
import com.ixvilia.widget.SdkRequests;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 发布页面
 */
public class PublishFragment extends BaseHeadFragment {
    private ImageView closeView;
    private TextView nickText;
    private View nickLayout;
    private EditText contentEdit;
    private Button publishButton;
    private MyGridView imageGrid;

    /**
     * Local paths in grid order; the last entry is an empty string while fewer than nine images
     * are held, and that entry is the add cell.
     */
    private List<String> imagePaths;
    private CommunityGridAdapter imageAdapter;
    /**
     * Remote URLs from the latest upload round, index-aligned with the non-empty entries of
     * imagePaths.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Labels for the source picker, refilled each time the add slot is tapped.
     */
    private List<String> dialogItems = new ArrayList<>();//点击弹框信息
    private Uri cameraUri;
    /**
     * The camera writes the photo here; it is saved and restored with the instance state so
     * request 101 can still read it.
     */
    private File cameraFile;

    /**
     * Set in initLayoutExtras and cleared in onDestroyView.
     */
    public static PublishFragment instance;


    /**
     * 显示选择图片来源的弹框
     */
    private void showPickDialog(String title, String msg) {
        ListDialog dialog = new ListDialog(getActivity(), dialogItems, title, msg,
                new ListDialog.ItemListener() {
                    @Override
                    public void onItemSelected(String value, int position) {
                        // Options are matched by label text; any other label, such as the third
                        // cancel entry, matches neither branch and does nothing.
                        if (value.equals("拍照")) {
                            openCamera();
                        } else if (value.equals("相册")) {
                            openGallery();
                        }

                    }
                });
        dialog.show();
    }


    //添加图库照片上传的到图片集合
    private void addImage(String path) {
        if (path != null && new File(path).exists()) {
            // Inserts just before the last entry, so the empty add slot stays at the end.
            int lastIndex = imagePaths.size() - 1;
            imagePaths.add(lastIndex, path);
            // Caps the list at nine entries: eight images plus the slot become ten when a ninth
            // image arrives, and dropping the last entry removes the slot, leaving nine images and
            // no add cell.
            if (imagePaths.size() > 9) {
                imagePaths.remove(imagePaths.size() - 1);
            }
            imageAdapter.setImageUrls(imagePaths);
        } else {
            // Also reached when a camera or gallery result resolved to no path or to a file that
            // does not exist.
            SdkManager.sendToast("获取图片失败");
        }
    }

    /**
     * 修改昵称
     * @param nick
     */
    private void updateNickName(final String nick) {
        // Sends a PUT whose JSON body holds only nick_name.
        RequestParams params = new RequestParams(ApiConfig.profileUrl);
        Map<String, String> map = new HashMap<>();
        map.put("nick_name", nick);
        params.setBodyContent(JsonUtil.mapToJsonString(map));
        HttpClient.request(HttpMethod.PUT, getActivity(), params, false,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Updates the local nick and whichever user panel is active, chosen by
                        // ApiConfig.isLandscape.
                        SetUpInfo.getInstance().setNick_name(nick);
                        if (ApiConfig.isLandscape) {
                            PopMenuLauncher.fragment.refreshUserInfo(SetUpInfo.getInstance().getFace());
                        } else {
                            UserCenterFragment.instance.showUserInfo(SetUpInfo.getInstance().getFace());
                        }
                        // The prompt is hidden only after a successful save; the error callback
                        // does nothing, so the prompt stays.
                        nickLayout.setVisibility(View.GONE);
                        SdkManager.sendToast("修改成功");
                    }

                    @Override
                    public void onError(String reason, int code) {
                    }
                });
    }


    //点击打开本地相册
    private void openGallery() {
        //调用android的图库
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 102 sends the picked image to the gallery branch of onActivityResult.
        startActivityForResult(intent, 102);
    }

    /**
     * 发布
     */
    private void publishPost() {
        // Posts the text, the game id and uploadedUrls as img_urls, all serialized to one JSON
        // body.
        RequestParams params = new RequestParams(ApiConfig.momentsUrl);
        Map map = new HashMap<>();
        map.put("content", contentEdit.getText().toString());
        map.put("game_id", ApiConfig.gameId);
        map.put("img_urls", uploadedUrls);
        params.setBodyContent(JsonUtil.mapToJsonString(map));
        HttpClient.request(HttpMethod.POST, getActivity(), params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                SdkManager.sendToast("发布成功");
                // Leaves the screen only on success; the error callback does nothing, so the page
                // stays open.
                goBack();
            }

            @Override
            public void onError(String reason, int code) {
            }
        });
    }

    //拍照照片
    private void openCamera() {
        // From Android N on, the camera gets a content URI from the FileProvider whose authority
        // is the package name plus .fileProvider, because plain file URIs cannot be passed to
        // other apps there; older versions use a file URI.
        cameraFile = ImageUtils.newCacheFile(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = AppInfoUtils.getPackageName(getActivity());
            String authority = packageName + ".fileProvider";
            cameraUri = FileProvider.getUriForFile(getActivity(), authority, cameraFile);
        } else {
            cameraUri = Uri.fromFile(cameraFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Request code 101 makes onActivityResult read cameraFile.
        startActivityForResult(intent, 101);
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        // Two images plus the empty slot give three entries; the slot is skipped, so count becomes
        // 2 and two uploads start.
        int count = imagePaths.size();
        // 最后一项是添加图片的空占位时不上传它
        if (CommonUtils.isEmpty(imagePaths.get(count - 1))) {
            count--;
        }
        uploadedUrls.clear();
        // One slot per image, in the order chosen, whichever upload ends first
        uploadedUrls.addAll(Collections.nCopies(count, (String) null));
        for (int i = 0; i < count; i++) {
            //上传图片
            final int index = i;
            SdkRequests.uploadImage(getActivity(), imagePaths.get(i), new SdkRequests.UploadCallback() {
                @Override
                public void onResult(String imgUrl) {
                    // Writing by index keeps the URLs in selection order whichever upload finishes
                    // first; publishPost runs from the callback that fills the last null slot.
                    uploadedUrls.set(index, imgUrl);
                    if (!uploadedUrls.contains(null)) {
                        //全部上传完成后发布
                        publishPost();
                    }
                }
            });
        }
    }
    //删除图片
    public void removeImage(int position) {
        // After a removal the list is under the nine cap, so if it held nine images and no slot,
        // the branch below adds the slot back; if a slot is already last, nothing is added.
        imagePaths.remove(position);
        //如果最后的图片不为空 就添加一个
        if (CommonUtils.isEmpty(imagePaths.get(imagePaths.size() - 1))) {
        } else {
            imagePaths.add("");
        }
        imageAdapter.setImageUrls(imagePaths);
    }
    @Override
    protected void onContentReady(View contentView) {
        // Only looks up views; later setup steps read these fields, so they depend on this having
        // run.
        closeView = (ImageView) contentView.findViewById(AccountStore.getResourceId("zz_img_close", "id", getActivity()));
        nickText = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_set_nick", "id", getActivity()));
        nickLayout = contentView.findViewById(AccountStore.getResourceId("zz_ll_set_nick", "id", getActivity()));
        contentEdit = (EditText) contentView.findViewById(AccountStore.getResourceId("zz_et_community_content", "id", getActivity()));
        publishButton = (Button) contentView.findViewById(AccountStore.getResourceId("zz_btn_publish", "id", getActivity()));
        imageGrid = (MyGridView) contentView.findViewById(AccountStore.getResourceId("zz_gv_community_img", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(CommonUtils.getStringByName(getActivity(), "zz_publish_community"));
    }

    @Override
    protected void initListeners() {
        // Hides the nickname prompt without changing the name.
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                nickLayout.setVisibility(View.GONE);
            }
        });
        nickText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                new InputDialog(getActivity(), "昵称", "", new InputCallback() {
                    @Override
                    public void onConfirm(String content) {
                        updateNickName(content);
                    }

                    @Override
                    public void onCancel(String content) {
                    }
                }).show();
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the empty add slot reacts to taps; taps on image cells are ignored here.
                if (CommonUtils.isEmpty(imagePaths.get(position))) {
                    dialogItems.clear();
                    dialogItems.add("拍照");
                    dialogItems.add("相册");
                    dialogItems.add("取消");
                    showPickDialog("", "");
                }
            }
        });
        //发布
        publishButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Rejects a post with no image and empty text; an empty first entry means no image
                // has been picked, because images are always inserted before the slot.
                if ((imagePaths == null || imagePaths.size() == 0 || CommonUtils.isEmpty(imagePaths.get(0))) && CommonUtils.isEmpty(contentEdit.getText().toString())) {
                    SdkManager.sendToast("您总要说点什么！");
                    return;
                }
                // The same first-entry test chooses the path: any image makes publishing wait for
                // the uploads.
                if (imagePaths != null && imagePaths.size() != 0 && !CommonUtils.isEmpty(imagePaths.get(0))) {
                    uploadImages();
                } else {
                    //没有图片就直接发布
                    publishPost();
                }

            }
        });
    }

    @Override
    protected void initLayoutExtras() {
        instance = this;
        // The nickname prompt appears only when no nick name is stored, with its link text
        // underlined.
        if (CommonUtils.isEmpty(SetUpInfo.getInstance().getNick_name())) {
            nickLayout.setVisibility(View.VISIBLE);
            //下划线
            nickText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            nickLayout.setVisibility(View.GONE);
        }
        // The list starts with just the add slot, so the grid first shows a single add cell.
        imagePaths = new ArrayList<>();
        imagePaths.add("");
        imageAdapter = new CommunityGridAdapter(getActivity(), imagePaths);
        imageAdapter.setEditable(true);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_commonity_add_fragment", "layout", getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The closed page is not kept reachable.
        instance = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path;
        // Both cases ignore results that are not RESULT_OK, such as the user backing out of the
        // camera.
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    path = cameraFile.getPath();
                    addImage(path);
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    // KitKat and later resolve the returned data through getRealPath, older
                    // versions through getPathFromIntent; addImage then checks that the file
                    // exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        path = ImageUtils.getRealPath(data, getActivity());
                    } else {
                        path = ImageUtils.getPathFromIntent(data, getActivity());
                    }
                    addImage(path);
                }
                break;
        }
    }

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
        // Stored under the same key that onCreate reads back.
        outState.putSerializable("cameraFile", cameraFile);
    }
}
