/*
 * Turns a list of NoticeInfo into list rows, one text view showing the category and title and
 * another the date part of the creation time. The adapter keeps a reference to the caller's list,
 * so changes made to that list show up after setNotices or notifyDataSetChanged.
 */
package com.ixvilia.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilia.bean.NoticeInfo;
import com.ixvilia.login.AccountStore;

import java.util.List;

/**
 * 游戏资讯/平台公告的列表适配器
 */
public class NoticeListAdapter extends BaseAdapter {
	private List<NoticeInfo> notices;
	private Context context;

	public NoticeListAdapter(List<NoticeInfo> notices, Context context) {
		this.notices = notices;
		this.context = context;
	}

	/**
	 * Passing the same list again just redraws after the caller has changed it.
	 */
	public void setNotices(List<NoticeInfo> notices) {
		this.notices = notices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder = null;
			// A row is inflated only when none is recycled; its two text views are kept in a
			// ViewHolder tag so recycled rows skip the lookups.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater
						.from(context)
						.inflate(
								AccountStore.getResourceId(
										"zz_notice_fragment_list_item", "layout", context),
								parent, false);
				viewHolder.titleView = (TextView) convertView
						.findViewById(AccountStore.getResourceId("zz_tv_title", "id",
								context));
				viewHolder.timeView = (TextView) convertView
						.findViewById(AccountStore.getResourceId("zz_tv_time", "id",
								context));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 准备数据
			viewHolder.titleView.setText("【"
					+ notices.get(position).getCategory_name() + "】 "
					+ notices.get(position).getTitle());
			// Only the text before the first space of create_date is shown, so a date-and-time
			// value shows just its date part.
			viewHolder.timeView.setText(notices.get(position).getCreate_date()
					.split(" ")[0]);
		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		private TextView titleView;
		private TextView timeView;

	}

}
