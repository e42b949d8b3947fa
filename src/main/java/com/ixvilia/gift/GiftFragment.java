/*
 * Shows an open-server timetable and a gift list, each in a NestedListView with its own adapter.
 * initData attaches the adapters to the fragment's two lists, and initLayoutExtras clears those
 * lists and requests the server schedule. Only after that request succeeds does loadGifts fetch
 * gifts, so a failed schedule request leaves both lists empty. Parsed results reach the adapters
 * through setServices and setGifts, which swap in the new lists.
 */
package com.ixvilia.gift;

import android.view.View;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.gift.ServiceInfo;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.NestedListView;
import com.ixvilia.widget.SdkRequests;
import com.ixvilia.widget.Task;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class GiftFragment extends BaseHeadFragment {
    private NestedListView serviceList, giftList;
    private TextView serviceMeterText, emptyGiftText;
    private List<GiftInfo> gifts = new ArrayList<>();
    private ArrayList<ServiceInfo> services = new ArrayList<>();
    private GiftAdapter giftAdapter;
    private ServiceAdapter serviceAdapter;

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_gift_fragment", "layout", getActivity());
    }


    @Override
    protected void onContentReady(View view) {
        serviceList = (NestedListView) view.findViewById(AccountStore.getResourceId("zz_lv_service", "id", getActivity()));
        giftList = (NestedListView) view.findViewById(AccountStore.getResourceId("zz_lv_gift", "id", getActivity()));

        TextView receiveMethodText = (TextView) view.findViewById(AccountStore.getResourceId("zz_tv_recrive_method", "id", getActivity()));
        serviceMeterText = (TextView) view.findViewById(AccountStore.getResourceId("zz_tv_service_meter", "id", getActivity()));
        emptyGiftText = (TextView) view.findViewById(AccountStore.getResourceId("zz_tv_gift_null", "id", getActivity()));

    }


    @Override
    protected void initData() {
        setTitle(CommonUtils.getStringByName(getActivity(), "zz_gift"));
        // The back button is hidden in landscape and shown otherwise.
        getBackButton().setVisibility(ApiConfig.isLandscape ? View.GONE : View.VISIBLE);
        giftAdapter = new GiftAdapter(getActivity(), gifts);
        giftList.setAdapter(giftAdapter);
        serviceAdapter = new ServiceAdapter(getActivity(), services);
        serviceList.setAdapter(serviceAdapter);
    }


    @Override
    protected void initListeners() {
    }


    @Override
    protected void initLayoutExtras() {
        // Clearing empties the lists the adapters currently hold before fresh data arrives. It
        // also lets loadGifts, which only runs on an empty gift list, fetch again.
        gifts.clear();
        services.clear();
        String url = ApiConfig.gameUrl + ApiConfig.gameId + ApiConfig.openServerPath;
        RequestParams params = new RequestParams(url);
        HttpClient.request(HttpMethod.GET, getActivity(), params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                loadGifts();
                // The answer's data is a JSON array of ServiceInfo. The cast to ArrayList holds
                // because JsonUtil.fromJsonArray builds an ArrayList. An empty array switches the
                // meter title to the no-schedule text.
                services = (ArrayList<ServiceInfo>) JsonUtil.fromJsonArray(result, ServiceInfo.class);
                if (services.size() == 0) {
                    serviceMeterText.setText("开服表（暂无开服计划）");
                }
                if (serviceAdapter != null) {
                    serviceAdapter.setServices(services);
                }

            }

            @Override
            public void onFailure(String message, int code) {

            }
        });

    }

    private void loadGifts() {
        // Skips the request while gifts already holds entries. The Task runs once SdkRequests has
        // loaded gift info, and GiftInfo.getInstance supplies the list that then replaces the
        // adapter's. An empty result shows the empty-gift text.
        if (gifts.size() == 0) {
            SdkRequests.loadGiftInfoWithCallback(getActivity(), new Task() {
                @Override
                public void execute() {
                    gifts = GiftInfo.getInstance();
                    if (gifts.size() == 0) {
                        emptyGiftText.setVisibility(View.VISIBLE);
                    }
                    if (giftAdapter != null) {
                        giftAdapter.setGifts(gifts);
                    }
                }
            });
        }
    }

}
