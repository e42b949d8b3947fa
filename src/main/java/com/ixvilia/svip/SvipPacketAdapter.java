/*
 * Lists SVIP reward packets, one row each. A row has a title built from the packet's top-up
 * threshold, a grid of its props through a new PropAdapter, and a receive button. The button only
 * calls SvipFragment.contactService, so claiming takes the same contact path as the fragment's own
 * button.
 */
package com.ixvilia.svip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.bean.SvipInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.MyGridView;

import java.util.List;

public class SvipPacketAdapter extends BaseAdapter {
    class PacketHolder {
        TextView titleView;
        MyGridView prizeGrid;
        Button receiveButton;
    }

    private SvipFragment fragment;
    private List<SvipInfo> svipList;

    public SvipPacketAdapter(SvipFragment fragment, List<SvipInfo> svipList) {
        this.fragment = fragment;
        this.svipList = svipList;
    }

    @Override
    public int getCount() {
        return svipList.size();
    }

    @Override
    public Object getItem(int position) {
        return svipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PacketHolder holder;
        if (convertView == null) {
            // Rows are recycled through the PacketHolder tag, so the title, button text,
            // background, grid adapter and click listener are set again on each bind.
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(AccountStore.getResourceId("zz_svip_adapter_lv", "layout", fragment.getActivity()), null);
            holder = new PacketHolder();
            holder.titleView = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_packet_name", "id", fragment.getActivity()));
            holder.receiveButton = (Button) convertView.findViewById(AccountStore.getResourceId("zz_btn_receive", "id", fragment.getActivity()));
            holder.prizeGrid = (MyGridView) convertView.findViewById(AccountStore.getResourceId("zz_gv_packet", "id", fragment.getActivity()));
            convertView.setTag(holder);
        } else {
            holder = (PacketHolder) convertView.getTag();
        }

        final SvipInfo info = svipList.get(position);
        holder.titleView.setText("累计充值" + info.getReach_topup() + "元");
        // Background and text are reset before the payment check, so a recycled row starts from
        // the zz_blue look.
        holder.receiveButton.setBackgroundResource(AccountStore.getResourceId("zz_blue", "color", fragment.getActivity()));
        holder.receiveButton.setText("前往领取");
        // A fresh PropAdapter on each bind keeps the grid on this row's props. Row 2, for example,
        // gets svipList.get(2).getProp_list().
        PropAdapter propAdapter = new PropAdapter(fragment.getActivity(), svipList.get(position).getProp_list());
        holder.prizeGrid.setAdapter(propAdapter);
        // The same 1000 threshold is used in SvipFragment.initData for the page's own button.
        if (SetUpInfo.getInstance().getTotal_pay_money() < 1000) {
            holder.receiveButton.setClickable(false);
            holder.receiveButton.setEnabled(false);
            holder.receiveButton.setBackgroundResource(AccountStore.getResourceId("zz_huise", "color", fragment.getActivity()));
        }
        // The click goes to the fragment, which opens the WeChat or QQ contact once it has loaded.
        holder.receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.contactService();
            }
        });
        return convertView;
    }
}
