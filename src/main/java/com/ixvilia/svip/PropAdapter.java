/*
 * Fills a grid with the props of one SVIP reward packet. Each cell shows the prop's circular icon,
 * its count and its name, with the name's text size fitted to a third of the panel width. The item
 * list is held by reference, and SvipPacketAdapter builds one of these for each packet row.
 */
package com.ixvilia.svip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.bean.SvipInfo;
import com.ixvilia.login.AccountStore;

import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;

import java.util.List;

public class PropAdapter extends BaseAdapter {
    class PropHolder {
        ImageView iconView;
        TextView numView;
        TextView nameView;
    }

    private Activity activity;
    /**
     * Items are read by position on every bind, so the list's size must match what the grid was
     * last told.
     */
    private List<SvipInfo.PacketItemInfo> packetItems;

    public PropAdapter(Activity activity, List<SvipInfo.PacketItemInfo> packetItems) {
        this.activity = activity;
        this.packetItems = packetItems;
    }

    @Override
    public int getCount() {
        return packetItems.size();
    }

    @Override
    public Object getItem(int position) {
        return packetItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the layout_ attributes of the cell's root view.
            // The holder is built once and kept as the tag for recycled cells.
            convertView = LayoutInflater.from(activity).inflate(AccountStore.getResourceId("zz_svip_adapter_gv", "layout", activity), null);
            holder = new PropHolder();
            holder.iconView = (ImageView) convertView.findViewById(AccountStore.getResourceId("zz_img_packet", "id", activity));
            holder.numView = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_packet_num", "id", activity));
            holder.nameView = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_packet_name", "id", activity));
            convertView.setTag(holder);
        } else {
            holder = (PropHolder) convertView.getTag();
        }
        // Appending an empty string turns the count into text. An int passed to setText would be
        // read as a string resource id.
        holder.numView.setText(packetItems.get(position).getProp_num() + "");
        String name = packetItems.get(position).getProp_name();
        holder.nameView.setText(name);
        // The name is fitted into ApiConfig.panelWidth divided by 3 minus 20dp in pixels, for
        // example 1080 / 3 - 60 = 300 at 3x density.
        CommonUtils.fitTextSize(holder.nameView, ApiConfig.panelWidth / 3 - CommonUtils.dpToPx(activity, 20f), name);
        // The icon is loaded from the item's material URL after CommonUtils.addHttpPrefix, as a
        // circular image.
        ImageUtils.bindCircularImage(holder.iconView, CommonUtils.addHttpPrefix(packetItems.get(position).getMaterial_url()), false);
        return convertView;
    }
}
