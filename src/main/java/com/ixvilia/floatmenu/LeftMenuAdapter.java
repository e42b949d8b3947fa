/*
 * Binds a RecyclerView of left menu entries, each with an icon, a name, a tip marker and a click
 * area. The last three positions get fixed local icons and their own tip rules. Every other entry
 * loads its getIcon() value through x.image() with a placeholder. Taps go through a debounced
 * listener to the ItemClickListener, if one is set, with the adapter position.
 */
package com.ixvilia.floatmenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.Tips;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.MenuItemHolder> {
	private Context context;
	private List<LeftDialogInfo> menuItems;

	private ImageOptions imageOptions;

	private ItemClickListener listener;

	/**
	 * Holds the tip decision for the current bind only; each branch of onBindViewHolder writes it
	 * before it is read.
	 */
	private boolean showTip;

	public interface ItemClickListener {
		void onItemClick(int position);
	}

	public LeftMenuAdapter(Context context, List<LeftDialogInfo> menuItems) {
		this.context = context;
		this.menuItems = menuItems;

		// Built once per adapter and reused for every remote icon: the "zz_piao" mipmap is shown
		// while loading and on failure, scaled FIT_CENTER with cropping.
		this.imageOptions = new ImageOptions.Builder()
				.setSize(CommonUtils.dpToPx(SdkManager.appContext, -2),
						CommonUtils.dpToPx(SdkManager.appContext, -2))
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER).setCrop(true)
				.setLoadingDrawableId(
						AccountStore.getResourceId("zz_piao", "mipmap", this.context))
				.setFailureDrawableId(
						AccountStore.getResourceId("zz_piao", "mipmap", this.context))
				.build();
	}

	@Override
	public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				AccountStore.getResourceId("zz_adapter_menu_item_1", "layout", context), parent,
				false);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Each item takes one fifth of ApiConfig.panelWidth as its width, so five items span that
		// value. For example, 1080 gives 216 per item.
		params.width = ApiConfig.panelWidth / 5;
		return new MenuItemHolder(view);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(final MenuItemHolder holder, final int position) {
		holder.nameView.setText(CommonUtils.toSafeString(menuItems.get(position).getName()));
		// The fixed slots are counted from the size of the LeftDialogInfo singleton, not from
		// menuItems; with a size of 8, positions 5, 6 and 7 get zz_zs_vip_v, zz_shequ_v and
		// zz_zskf_v.
		if (position == LeftDialogInfo.getInstance().size() - 3) {
			holder.icon.setImageResource(AccountStore
					.getResourceId("zz_zs_vip_v", "mipmap", context));
			showTip = Tips.getInstance().isVipTip();
		} else if (position == LeftDialogInfo.getInstance().size() - 2) {
			holder.icon.setImageResource(AccountStore
					.getResourceId("zz_shequ_v", "mipmap", context));
			showTip = Tips.getInstance().isCommunityTip();
		} else if (position == LeftDialogInfo.getInstance().size() - 1) {
			holder.icon.setImageResource(AccountStore
					.getResourceId("zz_zskf_v", "mipmap", context));
			showTip = false;
		} else {
			x.image().bind(holder.icon, menuItems.get(position).getIcon(), imageOptions);
			// The shared boolean defaults to true, so an entry whose key (ApiConfig.leftMenuKey
			// plus its id) was never stored shows the tip; a stored false hides it unless isDot is
			// set.
			showTip = menuItems.get(position).isDot()
					|| SystemUtil.getSharedBoolean(ApiConfig.leftMenuKey + menuItems.get(position).getId(), true);
		}
		holder.tipView.setVisibility(showTip? View.VISIBLE : View.GONE);

		// The listener is read at click time, so setListener may be called after binding; with
		// none set, the tap is ignored.
		holder.clickArea.setOnClickListener(new SdkManager.DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return menuItems.size();
	}

	class MenuItemHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		ImageView tipView;
		TextView nameView;
		View clickArea;

		public MenuItemHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView
					.findViewById(AccountStore.getResourceId("zz_img_menu_item", "id", context));
			tipView = (ImageView) itemView
					.findViewById(AccountStore.getResourceId("zz_img_tip", "id", context));
			nameView = (TextView) itemView
					.findViewById(AccountStore.getResourceId("zz_tv_menu_item", "id", context));
			clickArea = itemView
					.findViewById(AccountStore.getResourceId("zz_rl_menu_item", "id", context));
		}
	}
}
