/*
 * Toggles the floating menu dialog the same way as the side dialog launcher and supplies
 * PopMenuAdapter, the list adapter for that menu. The static fragment field is shared by both. The
 * adapter reads its activity for every resource lookup and inflation, and its selectedIndex to
 * mark the chosen row, so the adapter is only usable while that fragment is attached. Rows come
 * from the LeftDialogInfo singleton, and the last three positions get fixed local icons.
 */
package com.ixvilia.floatmenu;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.login.AccountStore;
import com.ixvilia.overlay.OverlayManager;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PopMenuLauncher {
	public static FloatMenuDialog fragment;

	private static int failCount = 0;
	// 显示或关闭悬浮菜单，失败时最多重试3次
	public static void showPopMenu() {
		try {
			if (fragment != null && fragment.getDialog() != null
					&& fragment.getDialog().isShowing()) {
				OverlayManager.getInstance().resume();
				fragment.dismiss();
			} else {
				// A fresh FloatMenuDialog replaces the field each time the menu opens, so
				// PopMenuAdapter instances created afterwards read the new one.
				fragment = new FloatMenuDialog();
				OverlayManager.getInstance().hide();
				// This branch moves an added fragment into the current activity, so it needs both
				// activities; a freshly constructed fragment is not added yet.
				if (fragment.isAdded()
						&& SdkManager.getInstance().getCurrentActivity() != null) {
					fragment.getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
					fragment.show(SdkManager.getInstance().getCurrentActivity().getFragmentManager(),
							"EditNameDialog");
				} else {
					// With ApiConfig.isFloatVisible false the method returns after hiding the
					// overlay, leaving the field set to a dialog that was never shown.
					if (!ApiConfig.isFloatVisible) {
						return;
					}
					fragment.show(SdkManager.getInstance().getCurrentActivity().getFragmentManager(),
							"EditNameDialog");
				}
			}
		} catch (Exception e) {
			if (failCount < 3) {
				fragment = null;
				// failCount is incremented before the recursive call, so nested failures stop
				// after the third retry.
				failCount++;
				showPopMenu();
			}
		}

	}

	/**
	 * Every call reads the LeftDialogInfo singleton, so the count and rows follow whatever it
	 * holds at bind time.
	 */
	public static class PopMenuAdapter extends BaseAdapter {
		private ImageOptions imageOptions;

		public PopMenuAdapter() {
			// Built in the constructor, which reads fragment.getActivity() for the placeholder
			// ids; the "zz_piao" mipmap serves as both the loading and the failure image.
			imageOptions = new ImageOptions.Builder()
					.setSize(CommonUtils.dpToPx(SdkManager.appContext, -2),
							CommonUtils.dpToPx(SdkManager.appContext, -2))
					.setImageScaleType(ImageView.ScaleType.FIT_CENTER).setCrop(true)
					.setLoadingDrawableId(
							AccountStore.getResourceId("zz_piao", "mipmap", fragment.getActivity()))
					.setFailureDrawableId(
							AccountStore.getResourceId("zz_piao", "mipmap", fragment.getActivity()))
					.build();
		}

		@Override
		public int getCount() {
			return LeftDialogInfo.getInstance().size();
		}

		@Override
		public Object getItem(int position) {
			return LeftDialogInfo.getInstance().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopMenuItemHolder holder;
			if (convertView != null) {
				holder = (PopMenuItemHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(fragment.getActivity()).inflate(
						AccountStore.getResourceId("zz_adapter_pop_menu", "layout",
								fragment.getActivity()),
						parent, false);
				holder = new PopMenuItemHolder();
				holder.icon = (ImageView) convertView.findViewById(
						AccountStore.getResourceId("zz_img_icon", "id", fragment.getActivity()));
				holder.titleView = (TextView) convertView.findViewById(
						AccountStore.getResourceId("zz_tv_title", "id", fragment.getActivity()));
				holder.descView = (TextView) convertView.findViewById(
						AccountStore.getResourceId("zz_tv_content", "id", fragment.getActivity()));
				convertView.setTag(holder);
			}
			LeftDialogInfo info = (LeftDialogInfo) LeftDialogInfo.getInstance().get(position);
			holder.titleView.setText(info.getName());
			holder.descView.setText(info.getDesc());
			// Visibility is reset before the branches because a recycled row may have had its
			// description hidden by an earlier bind.
			holder.descView.setVisibility(View.VISIBLE);
			// Fixed slots count from the end of the singleton: with 6 entries, positions 3, 4 and
			// 5 get zz_community, zz_zs_kefu and zz_more_game, and only the last one hides its
			// description.
			if (position == LeftDialogInfo.getInstance().size() - 3) {
				holder.icon.setImageResource(AccountStore
						.getResourceId("zz_community", "mipmap", fragment.getActivity()));
			} else if (position == LeftDialogInfo.getInstance().size() - 2) {
				holder.icon.setImageResource(AccountStore
						.getResourceId("zz_zs_kefu", "mipmap", fragment.getActivity()));
			} else if (position == LeftDialogInfo.getInstance().size() - 1) {
				holder.icon.setImageResource(AccountStore
						.getResourceId("zz_more_game", "mipmap", fragment.getActivity()));
				holder.descView.setVisibility(View.GONE);
			} else {
				x.image().bind(holder.icon, info.getIcon(), imageOptions);
				if (CommonUtils.isEmpty(info.getDesc())) {
					holder.descView.setVisibility(View.GONE);
				}
				if (CommonUtils.isEmpty(info.getName())) {
					holder.titleView.setVisibility(View.GONE);
				}
				Drawable drawable = fragment.getResources().getDrawable(
						AccountStore.getResourceId("zz_tips", "drawable",
								fragment.getActivity()));
				// setCompoundDrawables uses the drawable's current bounds, so they are set to its
				// minimum size first; without them the marker would have no size to draw.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				// Same rule as the left menu: isDot, or the stored flag for ApiConfig.leftMenuKey
				// plus the id (true when never stored), puts the marker right of the title, 5
				// pixels from the text.
				if (info.isDot() || SystemUtil.getSharedBoolean(ApiConfig.leftMenuKey + info.getId(), true)) {
					holder.titleView.setCompoundDrawables(null, null, drawable, null);
					holder.titleView.setCompoundDrawablePadding(5);
				} else {
					holder.titleView.setCompoundDrawables(null, null, null, null);
				}
			}
			// The default background is applied first so that a recycled row loses an earlier
			// selected background; the selected drawable then overrides it when the row matches
			// fragment.selectedIndex.
			convertView.setBackgroundResource(
					AccountStore.getResourceId("zz_auth_edit", "drawable", fragment.getActivity()));
			if (fragment.selectedIndex == position) {
				convertView.setBackgroundResource(
						AccountStore.getResourceId("zz_xuanfu_xuanzhong", "drawable", fragment.getActivity()));
			}
			return convertView;
		}

		class PopMenuItemHolder {
			ImageView icon;
			TextView titleView;
			TextView descView;
		}
	}
}
