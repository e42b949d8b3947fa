/*
 * PagerAdapter that builds one privilege page per entry in the VIP config list and shows or hides
 * its sections by level: level 0 shows only a hint, levels 1 and 2 hide some sections, and
 * positions above 2 get a level-up award line and a claim button. The button state comes from
 * matching user_vip_award records. A claim calls requestAward, which marks the record claimed in
 * the shared VIPInfo and calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, every page is then rebuilt from the updated data. Each built page is also
 * registered with the ViewPagerForScrollView.
 */
package com.ixvilia.vip;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.bean.set.VIPInfo;
import com.ixvilia.http.HttpClient;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ViewPagerForScrollView;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class VipPagerAdapter extends PagerAdapter {
	private Context context;
	private VIPInfo vipInfo;
	/**
	 * Pager that gets addPageView for each page as it is built.
	 */
	private ViewPagerForScrollView viewPager;
	
	public VipPagerAdapter(Context context, ViewPagerForScrollView viewPager, VIPInfo vipInfo) {
		this.vipInfo = vipInfo;
		this.context = context;
		this.viewPager = viewPager;
	}

	@Override
	public int getItemPosition(Object object) {
		// Treats every page as changed, so notifyDataSetChanged destroys and rebuilds all pages
		// and the claim buttons are worked out again.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// One page per config entry; an empty list gives no pages.
		return vipInfo.getUser_vip_config().size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// Inflated with no parent, so the layout's root gets no parameters from the container.
		View view = LayoutInflater.from(context).inflate(
				AccountStore.getResourceId("zz_vip_fragment_tequan", "layout",
						context), null);
		
		// Any exception thrown while filling the page is swallowed; the page keeps whatever had
		// been set up to that point.
		try {
			// VIP0提示
			TextView vip0Text = (TextView) view.findViewById(AccountStore
					.getResourceId("zz_tv_vip0", "id", context));
			// 标题
			TextView tvTitle = (TextView) view.findViewById(AccountStore
					.getResourceId("zz_tv_title", "id", context));
			// 升级赠送布局
			final View awardLayout = view.findViewById(AccountStore
					.getResourceId("zz_rl_grade", "id", context));
			// 升级赠送
			final TextView awardText = (TextView) view
					.findViewById(AccountStore.getResourceId(
							"zz_tv_grade", "id", context));
			final TextView awardHintText = (TextView) view
					.findViewById(AccountStore.getResourceId(
							"zz_tv_grade_content", "id", context));
			final Button claimButton = (Button) view
					.findViewById(AccountStore.getResourceId(
							"zz_btn_grade", "id", context));
			// 返利
			View fanliLayout = view.findViewById(AccountStore.getResourceId(
					"zz_rl_fanli", "id", context));
			// 礼包
			View libaoLayout = view.findViewById(AccountStore.getResourceId(
					"zz_rl_libao", "id", context));
			// 客服
			View kefuLayout = view.findViewById(AccountStore.getResourceId(
					"zz_rl_kefu", "id", context));
			// Appends the level to the title text the layout already holds.
			tvTitle.setText(tvTitle.getText().toString()
					+ "VIP"
					+ vipInfo.getUser_vip_config().get(position)
							.getVip_level());

			// Level 0 shows only the VIP0 hint; every section and the title are hidden.
			if (vipInfo.getUser_vip_config().get(position).getVip_level() == 0) {
				vip0Text.setVisibility(View.VISIBLE);
				awardLayout.setVisibility(View.GONE);
				fanliLayout.setVisibility(View.GONE);
				libaoLayout.setVisibility(View.GONE);
				kefuLayout.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);

			} else {
				vip0Text.setVisibility(View.GONE);
				awardLayout.setVisibility(View.VISIBLE);
				libaoLayout.setVisibility(View.VISIBLE);
				kefuLayout.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.VISIBLE);
				// Level 1 hides gift, service and award; level 2 hides gift and award. The rebate
				// section keeps its layout default in this branch.
				if(vipInfo.getUser_vip_config().get(position).getVip_level() == 1){
					libaoLayout.setVisibility(View.GONE);
					kefuLayout.setVisibility(View.GONE);
					awardLayout.setVisibility(View.GONE);
				}else if(vipInfo.getUser_vip_config().get(position).getVip_level() == 2){
					libaoLayout.setVisibility(View.GONE);
					awardLayout.setVisibility(View.GONE);
				}

				// Decided by position, not by level; only these pages get award text and a claim
				// handler.
				if (position > 2) {

					awardText.setText("赠送"
							+ vipInfo.getUser_vip_config().get(position)
									.getLevelup_award() + "V币");
					awardHintText.setText("达到VIP"
							+ vipInfo.getUser_vip_config().get(position)
									.getVip_level() + "，可领取"
							+ vipInfo.getUser_vip_config().get(position)
									.getLevelup_award() + "V币");
					claimButton
							.setTextColor(context
									.getResources()
									.getColor(
											AccountStore
													.getResourceId(
															"zz_huise",
															"color", context)));
					claimButton
							.setBackgroundResource(AccountStore
									.getResourceId(
											"zz_btn_stroke_huise",
											"drawable", context));
					// Reached levels default to "已领取". The button turns to the blue "领取" style
					// only when an award record for this level has status 0. The id of that record
					// is then stored on the config entry for the click handler; each build starts
					// without one, so a page rebuilt after its claim sends nothing.
					vipInfo.getUser_vip_config().get(position).setVipGradeId("");
					// Compares the user's level with this page's level; a page above the user's
					// level reads 未达成 and gets no id.
					if (Integer.valueOf(SetUpInfo.getInstance().getVip_level()) >= vipInfo
							.getUser_vip_config().get(position)
							.getVip_level()) {
						
						// With no award records at all, a reached level counts as claimed.
						if (vipInfo.getUser_vip_award().size() != 0) {
							claimButton.setText("已领取");
							// The first record for this level with status 0 makes the button
							// claimable; records for this level with another status leave it at
							// 已领取.
							for (int i = 0; i < vipInfo.getUser_vip_award()
									.size(); i++) {
								
								if (vipInfo.getUser_vip_award().get(i)
										.getVip_level() == vipInfo
										.getUser_vip_config().get(position)
										.getVip_level()) {
									
									if (vipInfo.getUser_vip_award().get(i)
											.getStatus() == 0) {
										claimButton.setText("领取");
										claimButton
												.setBackgroundResource(AccountStore
														.getResourceId(
																"zz_btn_stroke_blue",
																"drawable",
																context));
										claimButton
												.setTextColor(context
														.getResources()
														.getColor(
																AccountStore
																		.getResourceId(
																				"zz_blue",
																				"color",
																				context)));
										vipInfo.getUser_vip_config()
												.get(position)
												.setVipGradeId(vipInfo
														.getUser_vip_award()
														.get(i).getId());
										break;
									}																	
									
								}
							}
							
						}else {
							claimButton.setText("已领取");
						}
					} else {
						claimButton.setText("未达成");
					}
					// The click sends a request only when this build stored an award id.
					claimButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!CommonUtils.isEmpty(vipInfo.getUser_vip_config().get(position).getVipGradeId())){
								requestAward(vipInfo.getUser_vip_config().get(position).getVipGradeId(), vipInfo);
							}
						}
					});
				}
				
			}
		} catch (Exception e) {
		}
		// Registers the page with the pager, even when its setup above failed, so the returned
		// page is in the container. The pager uses this to size the page for its own scroll handling.
		viewPager.addPageView(view, position);
		container.addView(view);
		
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private void requestAward(final String pid, final VIPInfo vipInfo) {
		// Sends the award id as pid. On success every record with that id gets status 1, so the
		// rebuilt page finds no status-0 record and shows 已领取. Errors are ignored.
		RequestParams request = new RequestParams(
				ApiConfig.vipRewardUrl);
		request.addBodyParameter("pid", pid);
		HttpClient.requestWithLoading(HttpMethod.GET, context, request, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess2(String result) {
				
				SdkManager.sendToast("领取成功");
				
				for (int i = 0; i < vipInfo.getUser_vip_award().size(); i++) {
					if(vipInfo.getUser_vip_award().get(i).getId().equals(pid)){
						vipInfo.getUser_vip_award().get(i).setStatus(1);
					}
				}
				// The adapter keeps the same VIPInfo instance that the fragment holds.
				VipPagerAdapter.this.vipInfo = vipInfo;
				
				// Rebuilds all pages through POSITION_NONE from the updated VIPInfo.
				notifyDataSetChanged();
			}

			@Override
			public void onError2(String e, int code) {

			}
		});
	}

}
