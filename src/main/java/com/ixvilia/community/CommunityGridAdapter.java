/*
 * Adapts a list of image URLs to grid tiles, for showing a post's images and for an editable
 * picker with per-tile delete buttons. In editable mode, an empty URL is drawn as an add-photo
 * tile. A single image is sized to 60 percent of ApiConfig.panelWidth using an aspect ratio
 * reported by ImageUtils; otherwise each tile is a square a quarter of the panel width. Delete
 * taps forward the tile's position to PublishFragment.instance.
 */
package com.ixvilia.community;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;
import com.ixvilia.widget.SdkRequests;

import java.util.List;

public class CommunityGridAdapter extends BaseAdapter {
	/**
	 * These fields always point at the views from the most recent getView call.
	 */
	private ImageView gridImage, deleteButton;
	private List<String> imageUrls;
	/**
	 * Changing this through setEditable does not refresh the grid by itself; it takes effect on
	 * the next getView.
	 */
	private boolean editable = false;
	private Activity activity;

	public CommunityGridAdapter(Activity activity, List<String> imageUrls) {
		this.imageUrls = imageUrls;
		this.activity = activity;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
		notifyDataSetChanged();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A fresh row is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(activity).inflate(AccountStore.getResourceId("zz_community_grid_adapter", "layout", activity), null);
			gridImage = (ImageView) convertView.findViewById(AccountStore.getResourceId("zz_img_community", "id", activity));
			deleteButton = (ImageView) convertView.findViewById(AccountStore.getResourceId("zz_img_delete", "id", activity));
			if (editable) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}

			// An empty URL becomes the add-photo tile only in editable mode; in read-only mode it
			// falls through to the normal branches below.
			if (CommonUtils.isEmpty(imageUrls.get(position)) && editable) {
				LayoutParams layoutParams = gridImage.getLayoutParams();
				layoutParams.width = ApiConfig.panelWidth / 4;
				layoutParams.height = ApiConfig.panelWidth / 4;
				gridImage.setLayoutParams(layoutParams);
				gridImage.setImageResource(AccountStore.getResourceId("zz_add_photo", "mipmap", activity));
				deleteButton.setVisibility(View.GONE);
			} else if (imageUrls.size() == 1) {
				// The callback sizes the tile it was started for; the field moves on with each getView.
				final ImageView tile = gridImage;
				// This branch is taken when the list holds exactly one image, unless that lone
				// entry is the editable add-photo tile handled above.
				ImageUtils.bindImageWithSize(tile, imageUrls.get(position), false, new SdkRequests.UploadCallback(){

					@Override
					public void onResult(String aspectRatio) {
						LayoutParams layoutParams = tile.getLayoutParams();
						// The ratio arrives as "width/height". For example, with a 1080 px panel
						// and "4/3", the width is 648 and the height is 648 * 3 / 4 = 486. A null
						// ratio or any other shape falls back to the quarter-width square.
						if (aspectRatio != null && aspectRatio.split("/").length == 2) {
							layoutParams.width = ApiConfig.panelWidth * 6 / 10;
							layoutParams.height = layoutParams.width * Integer.parseInt(aspectRatio.split("/")[1])
									/ Integer.parseInt(aspectRatio.split("/")[0]);
						} else {
							layoutParams.width = ApiConfig.panelWidth / 4;
							layoutParams.height = ApiConfig.panelWidth / 4;
						}
						tile.setLayoutParams(layoutParams);
						// The image is bound only after the tile has been resized.
						ImageUtils.bindCircularImage(tile, imageUrls.get(position), false);						
					}
				});
			} else {
				// With two or more images, each tile is a square of panelWidth / 4, for example
				// 270 px on a 1080 px panel.
				LayoutParams layoutParams = gridImage.getLayoutParams();
				layoutParams.width = ApiConfig.panelWidth / 4;
				layoutParams.height = ApiConfig.panelWidth / 4;
				gridImage.setLayoutParams(layoutParams);
				ImageUtils.bindCircularImage(gridImage, imageUrls.get(position), false);
			}

			deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If PublishFragment.instance is null, the tap does nothing; otherwise the
					// tile's position is passed to removeImage.
					if(PublishFragment.instance != null) {
						PublishFragment.instance.removeImage(position);
					}
				}
			});
		} catch (Exception e) {
		}

		return convertView;
	}
	
	//实例化Handler
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String aspectRatio = (String) msg.obj;
			LayoutParams layoutParams = gridImage.getLayoutParams();

			if(getCount() == 1 && aspectRatio != null && aspectRatio.split("/").length == 2) {
				layoutParams.width = ApiConfig.panelWidth * 6 / 10;
				layoutParams.height = layoutParams.width * Integer.parseInt(aspectRatio.split("/")[1])
						/ Integer.parseInt(aspectRatio.split("/")[0]);
			} else {
				layoutParams.width = ApiConfig.panelWidth / 4;
				layoutParams.height = ApiConfig.panelWidth / 4;
			}
			gridImage.setLayoutParams(layoutParams);
			if (CommonUtils.isEmpty(imageUrls.get(msg.what))) {
				gridImage.setImageResource(AccountStore.getResourceId("zz_add_photo", "mipmap", activity));
				deleteButton.setVisibility(View.GONE);
			} else {
				ImageUtils.bindCircularImage(gridImage, imageUrls.get(msg.what), false);
			}
		}
	};
	
	
}
