/*
 * Binds a list of gift entries to list rows, each showing a name, a description and one action
 * button whose label and click behavior depend on the entry's category. getView reuses row views
 * through a holder kept in the view's tag. The click handler chooses between a copy-code dialog,
 * opening a QQ group card and a WeChat dialog. When a category 0 entry has no QQ group yet,
 * loadQqGroup fetches it, stores it back into the shared list and then shows the copy dialog, so
 * later clicks skip the request.
 */
package com.ixvilia.gift;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.dialog.CopyCodeDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class GiftAdapter extends BaseAdapter {
    private Activity activity;
    private List<GiftInfo> gifts;

    public GiftAdapter(Activity activity, List<GiftInfo> sources) {
        this.activity = activity;
        this.gifts = sources;
    }

    /**
     * Replaces the list reference rather than copying into the old list, then asks the list view
     * to redraw; later changes must be made to the list passed here to reach the adapter.
     */
    public void setGifts(List<GiftInfo> gifts) {
        try {
            this.gifts = gifts;
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can be attached before any data arrives.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class GiftViewHolder {
        private TextView titleText;
        private TextView contentText;
        private Button actionButton;
    }

    /**
     * Holds the holder of the row bound last; getView reassigns it on every call, so it carries no
     * state from one row to the next.
     */
    GiftViewHolder viewHolder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // A null convertView means there is no recycled row, so one is inflated and its views
            // are cached in a holder on its tag. A recycled row brings its holder back from the
            // tag, which spares repeated findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(AccountStore.getResourceId("zz_gift_fragment_item", "layout", activity), parent, false);
                viewHolder = new GiftViewHolder();
                viewHolder.titleText = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_gift_title", "id", activity));
                viewHolder.contentText = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_gift_content", "id", activity));
                viewHolder.actionButton = (Button) convertView.findViewById(AccountStore.getResourceId("zz_tv_gift_btn", "id", activity));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GiftViewHolder) convertView.getTag();
            }

            final GiftInfo info = gifts.get(position);
            viewHolder.titleText.setText(info.getName());
            viewHolder.contentText.setText(info.getDescription());
            // Category 2 entries get the group-joining label; all other categories get the claim
            // label.
            viewHolder.actionButton.setText(info.getCategory() == 2 ? "加群" : "领取");
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog;
                    // Category 0 with a known group shows it in CopyCodeDialog. With an empty
                    // group the click only starts loadQqGroup, which shows the dialog itself once
                    // the answer arrives.
                    if (info.getCategory() == 0) {
                        if (CommonUtils.isEmpty(info.getQq_group())) {
                            loadQqGroup(info.getId(), position);
                            return;
                        }
                        dialog = new CopyCodeDialog(activity, info.getQq_group(), 1);
                    } else if (info.getCategory() == 2) {
                        CommonUtils.openQqGroupCard(activity, info.getQq_group());
                        return;
                    } else {
                        dialog = new WechatGiftDialog(activity);
                    }
                    dialog.show();
                }
            });
        } catch (Exception e) {
        }

        return convertView;
    }


    /**
     * Requests the group text by appending the gift id to gameCardUrl, without a loading dialog.
     * On success the text is written into the entry at position, so the next click on that row
     * goes straight to CopyCodeDialog.
     */
    private void loadQqGroup(int id, final int position) {
        RequestParams params = new RequestParams(ApiConfig.gameCardUrl + id);

        HttpClient.request(HttpMethod.GET, activity, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                gifts.get(position).setQq_group(result);
                new CopyCodeDialog(activity, result, 1).show();
            }

            @Override
            public void onFailure(String message, int code) {
                // HttpClient shows a server's refusal itself; a failed connection (-200) is told here.
                if (code == -200) {
                    SdkManager.sendToast("请求失败，请检查网络连接是否正常！");
                }
            }
        });

    }


}
