/*
 * Backs a dropdown list of saved account names. Each row shows one name and an optional delete
 * icon. A tap on that icon passes the name and row position to the OnItemDeleteListener set by the
 * caller. The list is held by reference: setAccounts swaps it and redraws, and showDelete is read
 * as each row is bound.
 */
package com.ixvilia.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AccountAdapter extends BaseAdapter {

	private Context context;
	
	// 帐号列表
	private List<String> accounts;
	
	private LayoutInflater inflater;
	
	/**
	 * -1 means no selection. Any other value makes getItem ignore its position argument.
	 */
	protected int selectedIndex = -1;

	private OnItemDeleteListener listener;

	public interface OnItemDeleteListener {
		void onDelete(String accountName, int position);
	}

	public void setOnItemDeleteListener(OnItemDeleteListener listener) {
		this.listener = listener;
	}

	class AccountHolder {
		private TextView nameView;
		private ImageView deleteIcon;
	}
	
	// 初始化，传入帐号集合
	public AccountAdapter(Context context, List<String> accounts) {
		this.context = context;
		this.accounts = accounts;
		inflater = LayoutInflater.from(context);
	}

	public void setAccounts(List<String> accounts) {
		this.accounts = accounts;
		notifyDataSetChanged();
	}

	private boolean showDelete = false;

	/**
	 * Only stores the flag. Rows pick it up when getView next binds them.
	 */
	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		// With a selection the index wraps by the list size, so selectedIndex 5 over 3 accounts
		// returns accounts.get(2).
		if (selectedIndex == -1) {
			return accounts.get(position);
		}
		return accounts.get((selectedIndex) % accounts.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AccountHolder holder;
		
		// Row views are reused. A view is inflated and its holder stored as the tag only once, and
		// recycled views read the holder back.
		if (convertView == null) {
			convertView = inflater.inflate(AccountStore.getResourceId("zz_popwindow", "layout", context), parent, false);
			holder = new AccountHolder();
			holder.nameView = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_pop", "id", context));
			holder.deleteIcon = (ImageView) convertView.findViewById(AccountStore.getResourceId("zz_img_clear", "id", context));
			convertView.setTag(holder);
		} else {
			holder = (AccountHolder) convertView.getTag();
		}

		holder.nameView.setText(accounts.get(position));
		if (showDelete) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
		}

		// The listener is set again on each bind, so a recycled icon reports this row's name and
		// position, not the row it last showed.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelete(accounts.get(position), position);
			}
		});
		return convertView;
	}

}
