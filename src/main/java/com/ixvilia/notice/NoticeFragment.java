/*
 * Shows a two-page notice screen: a ViewPager filled by NoticePagerAdapter, two tab labels above
 * it and a cursor image that slides under the selected tab. Clicking a label only moves the pager.
 * The pager's page-change callback then animates the cursor, restyles the labels and tells the
 * adapter which tab is current. onContentReady must find the views before the other hooks use
 * them, and initData must set the cursor sizes before initListeners, which reads them once. A
 * clicked notice opens a WebFragment.
 */
package com.ixvilia.notice;

import android.app.Fragment;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.login.AccountStore;
import com.ixvilia.support.WebFragment;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:通知界面的Fragment
 */
public class NoticeFragment extends BaseHeadFragment {

	private ViewPager viewPager;
	private TextView gameNewsTab, announcementTab;
	private ImageView cursor;
	private NoticePagerAdapter pagerAdapter;
	private List<String> titles;
	/**
	 * currentIndex is the page the cursor last moved to and starts at 0; tabCount divides the
	 * panel width into tabs.
	 */
	private int cursorOffset = 0, cursorWidth, currentIndex = 0, tabCount = 2;

	@Override
	protected int getLayoutId() {
		return AccountStore.getResourceId("zz_notice_fragment", "layout", getActivity());
	}

	@Override
	protected void onContentReady(View view) {
		viewPager = (ViewPager) view.findViewById(AccountStore.getResourceId(
				"zz_viewpager", "id", getActivity()));
		gameNewsTab = (TextView) view.findViewById(AccountStore.getResourceId(
				"zz_text1", "id", getActivity()));
		announcementTab = (TextView) view.findViewById(AccountStore
				.getResourceId("zz_text2", "id", getActivity()));
		cursor = (ImageView) view.findViewById(AccountStore.getResourceId(
				"zz_cursor", "id", getActivity()));
	}

	@Override
	protected void initData() {
		// 设置游标偏移值和初始位置
		cursorWidth = CommonUtils.dpToPx(getActivity(), 40);// 游标图的宽度为40dp
		// The cursor is centred under the first tab. ApiConfig.panelWidth divided by the tab
		// count is used as the width of one tab. For example, 720 / 2 = 360, and with a 40dp
		// cursor of 120px the offset is (360 - 120) / 2 = 120.
		cursorOffset = (ApiConfig.panelWidth / tabCount - cursorWidth) / 2;// 计算偏移量
		// The matrix shifts the cursor image right by cursorOffset pixels, so it starts centred
		// under tab 0.
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursor.setImageMatrix(matrix);// 从最左边居中的位置开始

		if (ApiConfig.isLandscape) {
			// 全局标题栏不显示
			setHeadVisible(false);
		} else {
			// 全局标题栏显示标题
			setHeadVisible(true);
			setTitle(CommonUtils.getStringByName(getActivity(), "zz_zixun"));
		}
	}

	@Override
	protected void initListeners() {
		gameNewsTab.setOnClickListener(new TabClickListener(0));
		announcementTab.setOnClickListener(new TabClickListener(1));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// tabStep is offset + cursor + offset, which is one tab width; with the numbers above,
			// 120 * 2 + 120 = 360. It is computed once, when initListeners runs, so later changes
			// to the cursor sizes are not seen.
			int tabStep = cursorOffset * 2 + cursorWidth;

			@Override
			public void onPageSelected(int pos) {
				// Both ends are measured from the start spot: going from page 0 to page 1 with a
				// step of 360 runs from 0 to 360, and going back runs from 360 to 0. currentIndex
				// is set before selectTab so the adapter gets the new page.
				Animation animation = new TranslateAnimation(tabStep
						* currentIndex, tabStep * pos, 0, 0);
				currentIndex = pos;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				cursor.startAnimation(animation);
				selectTab(pos);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void initLayoutExtras() {
		titles = new ArrayList<String>();
		titles.add("游戏资讯");
		titles.add("平台公告");
		// The adapter starts loading data once the pager builds its pages.
		pagerAdapter = new NoticePagerAdapter(getActivity(), titles);
		// The adapter must be set before selectTab, which calls into pagerAdapter.
		viewPager.setAdapter(pagerAdapter);
		// 文字颜色变化
		selectTab(currentIndex);
		pagerAdapter.setOnNoticeClickListener(new NoticePagerAdapter.NoticeClickListener() {

			@Override
			public void onNoticeClick(String title, String url) {
				// The notice's url and title go into the WebFragment's arguments under the keys
				// "url" and "title" before it is handed to addFragment.
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("title", title);
				Fragment fragment = new WebFragment();
				fragment.setArguments(bundle);
				addFragment(fragment);
			}
		});
	}

	// 点击标签切换到对应页面
	private class TabClickListener implements View.OnClickListener {
		private int position = 0;

		public TabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The cursor and labels change in onPageSelected, which ViewPager calls only when the
			// page actually changes, so clicking the tab already shown does nothing more.
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * 选择某个tab的时候，改变tab对应的文字颜色
	 */
	private void selectTab(int position) {
		// The adapter gets currentIndex, not position; both callers pass currentIndex itself, so
		// the two are equal.
		pagerAdapter.setCurrentTab(currentIndex);
		// Page 0 makes the game-news label bold in zz_black and dims the other; any other value
		// does the reverse.
		if (position == 0) {
			announcementTab.setTextColor(getResources().getColor(
					AccountStore.getResourceId("zz_toumin3", "color", getActivity())));
			announcementTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			gameNewsTab.setTextColor(getResources().getColor(
					AccountStore.getResourceId("zz_black", "color", getActivity())));
			gameNewsTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			gameNewsTab.setTextColor(getResources().getColor(
					AccountStore.getResourceId("zz_toumin3", "color", getActivity())));
			gameNewsTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			announcementTab.setTextColor(getResources().getColor(
					AccountStore.getResourceId("zz_black", "color", getActivity())));
			announcementTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}

	}

}
