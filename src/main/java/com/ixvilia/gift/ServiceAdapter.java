/*
 * Binds open-server schedule entries to timeline rows of date, time, server number and icon, with
 * connector lines above and below each icon. getView reuses row views via a holder stored in the
 * view's tag. Every visibility, text and color is reset on each call, because a recycled row keeps
 * whatever the previous entry set. Rows whose open date is the current day are labelled and tinted
 * as today; all others get the muted color and the grey icon.
 */
package com.ixvilia.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.bean.gift.ServiceInfo;
import com.ixvilia.login.AccountStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ServiceAdapter extends BaseAdapter {
    private Context context;
    private List<ServiceInfo> services;

    public ServiceAdapter(Context context, List<ServiceInfo> services) {
        this.context = context;
        this.services = services;
        LayoutInflater.from(context);
    }

    /**
     * Swaps in a new list reference and redraws; a null list shows no rows.
     */
    public void setServices(List<ServiceInfo> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return services == null ? 0 : services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ServiceViewHolder {
        private TextView dateText;
        private TextView timeText;
        private TextView serialText;
        private ImageView iconView;
        private View topLine;
        private View bottomLine;
    }

    /**
     * Reassigned on each getView call, so it carries no state between rows.
     */
    ServiceViewHolder viewHolder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AccountStore.getResourceId("zz_gift_fragment_service_item", "layout", context), parent, false);
                viewHolder = new ServiceViewHolder();
                viewHolder.dateText = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_riqi", "id", context));
                viewHolder.timeText = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_shijian", "id", context));
                viewHolder.serialText = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_service", "id", context));
                viewHolder.iconView = (ImageView) convertView.findViewById(AccountStore.getResourceId("zz_img_service", "id", context));

                viewHolder.topLine = convertView.findViewById(AccountStore.getResourceId("zz_v_service_top", "id", context));
                viewHolder.bottomLine = convertView.findViewById(AccountStore.getResourceId("zz_v_service_bottom", "id", context));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ServiceViewHolder) convertView.getTag();
            }

            ServiceInfo info = services.get(position);
            // open_time is read by character position in the form "yyyy-MM-dd HH:mm". Characters 5
            // to 9 give month and day, 11 to 15 give hour and minute, and 0 to 9 give the full
            // date compared below. A shorter string throws StringIndexOutOfBoundsException, which
            // the outer catch swallows, and the row keeps whatever was set before the failure.
            viewHolder.dateText.setText(info.getOpen_time().substring(5, 10));
            viewHolder.timeText.setText(info.getOpen_time().substring(11, 16));
            // The server number is followed by the server suffix, so 5 becomes "5服".
            viewHolder.serialText.setText(info.getSerial_num() + "服");

            // Both lines are made visible first, so a recycled row that was once first or last
            // does not keep a hidden line.
            viewHolder.topLine.setVisibility(View.VISIBLE);
            viewHolder.bottomLine.setVisibility(View.VISIBLE);

            // Hides the line above the first row and the line below the last, so the timeline has
            // open ends. With 3 entries, row 0 loses its top line and row 2 its bottom line; with
            // one entry both are hidden.
            if (position == 0) {
                viewHolder.topLine.setVisibility(View.INVISIBLE);
            }
            if (position == services.size() - 1) {
                viewHolder.bottomLine.setVisibility(View.INVISIBLE);
            }

            // Today's date is formatted with the device's default time zone and matched against
            // the first 10 characters of open_time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String currentDateString = format.format(new Date());
            if (currentDateString.equals(info.getOpen_time().substring(0, 10))) {

                // Both branches set text colors and the icon, so a recycled row that was once
                // today does not keep the highlight.
                viewHolder.dateText.setText("今天");
                viewHolder.dateText.setTextColor(context.getResources().getColor(AccountStore.getResourceId("zz_blue", "color", context)));
                viewHolder.timeText.setTextColor(context.getResources().getColor(AccountStore.getResourceId("zz_blue", "color", context)));
                viewHolder.serialText.setTextColor(context.getResources().getColor(AccountStore.getResourceId("zz_blue", "color", context)));
                viewHolder.iconView.setImageResource(AccountStore.getResourceId("zz_service_meter", "mipmap", context));//今天为高亮图
            } else {
                viewHolder.dateText.setText(info.getOpen_time().substring(5, 10));
                viewHolder.dateText.setTextColor(context.getResources().getColor(AccountStore.getResourceId("zz_toumin4", "color", context)));
                viewHolder.timeText.setTextColor(context.getResources().getColor(AccountStore.getResourceId("zz_toumin4", "color", context)));
                viewHolder.serialText.setTextColor(context.getResources().getColor(AccountStore.getResourceId("zz_toumin4", "color", context)));
                viewHolder.iconView.setImageResource(AccountStore.getResourceId("zz_un_service", "drawable", context));//不是今天为灰色
            }
        } catch (Exception e) {
        }

        return convertView;
    }

}
