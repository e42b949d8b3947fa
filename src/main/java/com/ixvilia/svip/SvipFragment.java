/*
 * Shows the SVIP page: a list of top-up reward packets fetched from the server, and a button that
 * opens a WeChat or QQ contact. initLayoutExtras starts two GET requests. One fetches the packet
 * list and then builds SvipPacketAdapter. The other fetches the contacts kept in wxNumber and
 * qqNumber. contactService reads those fields, so it does nothing until the contacts request has
 * succeeded with a value. The same total-payment check, below 1000, disables both this page's
 * button and each packet's receive button.
 */
package com.ixvilia.svip;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.SvipInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.dialog.CopyCodeDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.NestedListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class SvipFragment extends BaseHeadFragment {

    private SvipPacketAdapter packetAdapter;
    private String qqNumber;
    private String wxNumber;
    private List<SvipInfo> svipList = new ArrayList<SvipInfo>();


    private NestedListView packetListView;
    private Button qqButton;
    private ImageView backImage;

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_svip_fragment", "layout", getActivity());
    }

    @Override
    protected void onContentReady(View root) {
        // These views are found here, and initData and initListeners then use qqButton and
        // backImage, so this must run before them.
        packetListView = (NestedListView) root.findViewById(AccountStore.getResourceId("zz_lv_svip_packet", "id", getActivity()));

        NestedListView listView = (NestedListView) root.findViewById(AccountStore.getResourceId("zz_lv_recharge_packet", "id", getActivity()));
        qqButton = (Button) root.findViewById(AccountStore.getResourceId("zz_btn_qq_friend", "id", getActivity()));
        backImage = (ImageView) root.findViewById(AccountStore.getResourceId("zz_img_back", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(CommonUtils.getStringByName(getActivity(), "zz_svip_kefu"));

        // The back button is hidden when isLandscape is true and shown otherwise.
        if (ApiConfig.isLandscape) {
            getBackButton().setVisibility(View.GONE);
        } else {
            getBackButton().setVisibility(View.VISIBLE);
        }

        // A total payment below 1000 gives a disabled button with the zz_btn_huise_normal
        // background. At 1000 or more the layout's own button state stays.
        if (SetUpInfo.getInstance().getTotal_pay_money() < 1000) {
            qqButton.setClickable(false);
            qqButton.setEnabled(false);
            qqButton.setBackgroundResource(AccountStore.getResourceId("zz_btn_huise_normal", "drawable", getActivity()));
        }
    }

    @Override
    protected void initListeners() {
        qqButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                contactService();
            }
        });

        backImage.setOnClickListener(new SdkManager.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                goBack();
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
        svipList = new ArrayList<>();
        RequestParams vipParams = new RequestParams(ApiConfig.userGameUrl + ApiConfig.gameId + ApiConfig.vipGiftPath);

        // The list gets an adapter only when this request succeeds. Until then it shows no
        // packets.
        HttpClient.request(HttpMethod.GET, getActivity(), vipParams, false, new HttpClient.HttpCallback() {
            @Override
            public void onError2(String errorMsg, int errorCode) {

            }

            @Override
            public void onSuccess2(String response) {
                // The response is parsed as a JSON array of SvipInfo, one entry for each packet
                // row.
                svipList = JsonUtil.fromJsonArray(response, SvipInfo.class);
                packetAdapter = new SvipPacketAdapter(SvipFragment.this, svipList);
                packetListView.setAdapter(packetAdapter);
            }
        });

        loadContacts();
    }

    private void loadContacts() {
        // This request builds its URL from gameUrl, while the packet request uses userGameUrl.
        // Both append gameId and a path.
        RequestParams contactParams = new RequestParams(ApiConfig.gameUrl + ApiConfig.gameId + ApiConfig.vipServiceQqWxPath);
        HttpClient.request(HttpMethod.GET, getActivity(), contactParams, false, new HttpClient.HttpCallback() {

            @Override
            public void onError2(String errorMsg, int errorCode) {

            }

            @Override
            public void onSuccess2(String response) {
                // A service without QQ sends no "qq" (read as empty), so WeChat is still stored.
                // If "wx" is absent, getString throws after qqNumber is already set, so QQ can
                // still be used.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    qqNumber = jsonObject.optString("qq");
                    wxNumber = jsonObject.getString("wx");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void contactService() {
        // WeChat wins when both ids are present and opens CopyCodeDialog with the WeChat id. QQ
        // opens a chat only when there is no WeChat id. With neither id, nothing happens.
        if (!CommonUtils.isEmpty(wxNumber)) {
            new CopyCodeDialog(getActivity(), wxNumber, 2).show();
        } else if (!CommonUtils.isEmpty(qqNumber)) {
            CommonUtils.openQqChat(getActivity(), qqNumber);
        }
    }

}
