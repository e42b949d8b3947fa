/*
 * Builds the three fixed sections of a home tab list: gift packs at position 0, notices at 1 and
 * games at 2. Each section is a header title, a "more" label and a nested list fed by its own
 * adapter, and getView rebuilds that adapter and the click handlers on every bind from the lists
 * passed to the constructor. Clicks go out through TabClickListener: the "more" label reports the
 * section position with flag 0, and a notice row reports its row index with flag 1. setListener
 * must be called before the first click, because both handlers call the listener directly.
 */
package com.ixvilia.floatmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.GameInfo;
import com.ixvilia.bean.NoticeInfo;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.game.GameAdapter;
import com.ixvilia.gift.GiftAdapter;
import com.ixvilia.login.AccountStore;
import com.ixvilia.notice.NoticeListAdapter;
import com.ixvilia.widget.NestedListView;

import java.util.List;

public class HomeTabAdapter extends BaseAdapter {
    private Activity activity;
    private List<GiftInfo> gifts;
    private List<GameInfo> games;
    private List<NoticeInfo> notices;
    private TabClickListener listener;

    /**
     * flag tells how to read index: 0 means index is a section position (0 gifts, 1 notices, 2
     * games) from the "more" label, and 1 means it is a row position inside the notices list.
     */
    public interface TabClickListener {
        void onTabClick(int index, int flag);
    }

    public void setListener(TabClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the three views of one section row; ids are looked up by resource name through
     * AccountStore using the outer adapter's activity.
     */
    class TabHolder {
        TextView titleView;
        TextView moreView;
        NestedListView listView;

        public TabHolder(View convertView) {
            titleView = (TextView) convertView
                    .findViewById(AccountStore.getResourceId("zz_tv_name", "id", activity));
            moreView = (TextView) convertView
                    .findViewById(AccountStore.getResourceId("zz_tv_more", "id", activity));
            listView = (NestedListView) convertView
                    .findViewById(AccountStore.getResourceId("zz_lv_content", "id", activity));
        }
    }

    public HomeTabAdapter(Activity activity, List<GiftInfo> gifts, List<NoticeInfo> notices, List<GameInfo> games) {
        this.activity = activity;
        this.games = games;
        this.gifts = gifts;
        this.notices = notices;
    }

    @Override
    public int getCount() {
        // The section count is fixed at three whatever the list sizes, so an empty list still gets
        // a section with its placeholder label.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns a whole list, not one element; any position other than 0 or 1 maps to games.
        return position == 0 ? gifts : (position == 1 ? notices : games);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TabHolder clickHolder;
        if (convertView != null) {
            // Holders are recycled across sections. A reused view keeps the background and
            // divider set by an earlier section unless this bind replaces them; its nested list and
            // item listener are cleared below.
            clickHolder = (TabHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(activity).inflate(
                    AccountStore.getResourceId("zz_adapter_menu_item_2", "layout", activity),
                    parent, false);
            clickHolder = new TabHolder(convertView);
            convertView.setTag(clickHolder);
        }
        clickHolder.listView.setAdapter(null);
        clickHolder.listView.setOnItemClickListener(null);
        if (position == 0) {
            clickHolder.titleView.setText("游戏礼包");
            // The label text doubles as state: only "查看更多" lets the handler below report a click,
            // so an empty list gets a placeholder text and no nested adapter.
            if (gifts.size() != 0) {
                clickHolder.moreView.setText("查看更多");
                GiftAdapter giftAdapter = new GiftAdapter(activity, gifts);
                clickHolder.listView.setAdapter(giftAdapter);
            } else {
                clickHolder.moreView.setText("暂无礼包");
            }
        } else if (position == 1) {
            clickHolder.titleView.setText("资讯&公告");
            if (notices.size() != 0) {
                clickHolder.moreView.setText("查看更多");
                NoticeListAdapter noticeAdapter = new NoticeListAdapter(notices,
                        activity);
                clickHolder.listView.setAdapter(noticeAdapter);
                // Only the notices section installs a row listener; for example, tapping the third
                // notice calls onTabClick(2, 1).
                clickHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                        if (position == 1) {
                            listener.onTabClick(itemPosition, 1);
                        }
                    }
                });
            } else {
                clickHolder.moreView.setText("暂无公告");
            }
        } else {
            clickHolder.titleView.setText("更多游戏");
            if (games.size() != 0) {
                clickHolder.moreView.setText("查看更多");
                GameAdapter gameAdapter = new GameAdapter(activity, games);
                clickHolder.listView.setAdapter(gameAdapter);
                // Only the games section sets this background and a zero divider height.
                clickHolder.listView.setBackgroundResource(AccountStore.getResourceId("zz_text_normal", "drawable", activity));
                clickHolder.listView.setDividerHeight(0);
            } else {
                clickHolder.moreView.setText("暂无更多游戏");
            }
        }
        // A new debounced listener replaces the previous one on every bind and captures this
        // bind's position and holder, so a recycled view reports its current section.
        clickHolder.moreView.setOnClickListener(new SdkManager.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Compares the trimmed label with the "查看更多" text set above; for example, an empty
                // gift list shows "暂无礼包", and a tap here does nothing.
                if (clickHolder.moreView.getText().toString().trim().equals("查看更多")) {
                    listener.onTabClick(position, 0);
                }
            }
        });

        return convertView;
    }
}
