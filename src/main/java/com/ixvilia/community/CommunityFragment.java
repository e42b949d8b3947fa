/*
 * Builds the community home screen: three tabs over a HackyViewPager, with a cursor image that
 * slides under the selected tab. Tapping a tab only moves the pager; the pager's page-change
 * listener then animates the cursor and restyles the tabs through selectTab. The cursor geometry
 * computed in initData must be ready before initListeners builds that listener, because the
 * listener captures it once. A publish button opens PublishFragment, and
 * ApiConfig.showCommunityLoading is set to true both in initData and in onPause.
 */
package com.ixvilia.community;

import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.HackyViewPager;

/**
 * 社区
 */

public class CommunityFragment extends BaseHeadFragment {

	private TextView gameTab, allTab, essenceTab;
	private ImageView cursorImage, publishButton;
	private HackyViewPager viewPager;
	private CommunityPagerAdapter pagerAdapter;
	/**
	 * Left margin, in pixels, that centres the cursor within one tab slot; it is computed from the
	 * panel width and tabWidth.
	 */
	private int cursorOffset = 0;
	private int tabWidth;
	/**
	 * Index of the page the cursor currently sits under; onPageSelected animates from this value
	 * and then updates it.
	 */
	private int currentIndex = 0;
	private int pageCount = 3; // viewPager页数

	@Override
	protected void onContentReady(View contentView) {
		gameTab = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_community_game", "id", getActivity()));
		allTab = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_community_all", "id", getActivity()));
		essenceTab = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_community_essence", "id", getActivity()));
		cursorImage = (ImageView) contentView.findViewById(AccountStore.getResourceId("zz_cursor", "id", getActivity()));
		viewPager = (HackyViewPager) contentView.findViewById(AccountStore.getResourceId("zz_vp_community", "id", getActivity()));
		publishButton = (ImageView) contentView.findViewById(AccountStore.getResourceId("zz_img_community_publish", "id", getActivity()));

	}

	@Override
	protected void initData() {
		setTitle(CommonUtils.getStringByName(getActivity(), "zz_community"));
		// 获取屏幕宽度
		int screenWidth = ApiConfig.panelWidth;
		// Cursor width of 40 dp converted to pixels.
		tabWidth = CommonUtils.dpToPx(getActivity(), 40.0F);
		// Example: a 1080 px panel with a 120 px cursor gives (360 - 120) / 2 = 120 px on each
		// side of the cursor within a 360 px slot.
		cursorOffset = (screenWidth / pageCount - tabWidth) / 2; // 计算偏移量

		// 设置动画初始位置
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorImage.setImageMatrix(matrix);
		// The shared flag ApiConfig.showCommunityLoading is set to true here and again in onPause.
		ApiConfig.showCommunityLoading = true;

		// The first tab is labelled with the application's name.
		gameTab.setText(AppInfoUtils.getAppName(getActivity()));

	}

	@Override
	protected void initListeners() {
		// The header bar is hidden in landscape and shown in portrait.
		if (ApiConfig.isLandscape) {
			setHeadVisible(false);
		} else {
			setHeadVisible(true);
		}

		gameTab.setOnClickListener(new TabClickListener(0));
		allTab.setOnClickListener(new TabClickListener(1));
		essenceTab.setOnClickListener(new TabClickListener(2));

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			// 移动到该item时加上两个偏移量和一个lineWidth的总宽
			int pagerOffset = cursorOffset * 2 + tabWidth;

			public void onPageScrollStateChanged(int state) {

			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageSelected(int position) {
				// Positions are absolute: going from page 0 to page 2 translates from 0 to 720 px
				// with the example numbers. currentIndex is updated before selectTab runs, because
				// selectTab passes currentIndex to the pager adapter.
				TranslateAnimation animation = new TranslateAnimation(pagerOffset * currentIndex, pagerOffset * position,
						0, 0);
				currentIndex = position;
				// Without fill-after, the cursor would snap back to its matrix start when the 300
				// ms animation ends.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursorImage.startAnimation(animation);
				selectTab(position);
			}

		});

		publishButton.setOnClickListener(new SafeClickListener() {

			@Override
			public void onSafeClick(View v) {
				addFragment(new PublishFragment());
			}
		});
	}

	@Override
	protected void initLayoutExtras() {
		pagerAdapter = new CommunityPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 3 exceeds the two other pages, so every page stays alive when the user
		// switches tabs.
		viewPager.setOffscreenPageLimit(pageCount);

		// On the first call, currentIndex is 0, so the first tab starts bold.
		selectTab(currentIndex);
	}

	@Override
	protected int getLayoutId() {
		return AccountStore.getResourceId("zz_community_fragment", "layout", getActivity());
	}

	/**
	 * Maps a tab to its pager page. The cursor and tab styling change only through the pager's
	 * onPageSelected callback, not in this click handler.
	 */
	private class TabClickListener implements OnClickListener {
		private int index = 0;

		public TabClickListener(int index) {
			this.index = index;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * Every tab is reset to the zz_toumin3 colour and normal weight, then the chosen one is made
	 * black and bold; an index outside 0 to 2 leaves all three normal. The adapter receives
	 * currentIndex, which equals index at both call sites.
	 */
	private void selectTab(int index) {
		pagerAdapter.setCurrentTab(currentIndex);
		gameTab.setTextColor(getResources().getColor(AccountStore.getResourceId("zz_toumin3", "color", getActivity())));
		allTab.setTextColor(getResources().getColor(AccountStore.getResourceId("zz_toumin3", "color", getActivity())));
		essenceTab.setTextColor(getResources().getColor(AccountStore.getResourceId("zz_toumin3", "color", getActivity())));
		gameTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		allTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		essenceTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		if (index == 0) {
			gameTab.setTextColor(getResources().getColor(AccountStore.getResourceId("zz_black", "color", getActivity())));
			gameTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else if (index == 1) {
			allTab.setTextColor(getResources().getColor(AccountStore.getResourceId("zz_black", "color", getActivity())));
			allTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else if (index == 2) {
			essenceTab.setTextColor(getResources().getColor(AccountStore.getResourceId("zz_black", "color", getActivity())));
			essenceTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag is restored on pause as well as in initData.
		ApiConfig.showCommunityLoading = true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
