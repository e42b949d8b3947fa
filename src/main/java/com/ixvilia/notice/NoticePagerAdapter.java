/*
 * Supplies the two pages of the notice screen, each a pull-to-refresh list: page 0 holds game news
 * and page 1 platform announcements, each with its own notice list, page counter and page size.
 * Building page 0 starts the first load, which fetches game news and, after that succeeds, the
 * announcements. Later refresh and load-more gestures go through onRefreshOrMore, which changes
 * the counter of the tab set by setCurrentTab and asks the server again. Each answer is written
 * into the NoticeInfo lists that the two NoticeListAdapters display, and notice clicks go to the
 * NoticeClickListener.
 */
package com.ixvilia.notice;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.NoticeInfo;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * @Description:通知界面的ViewPager适配器
 */
public class NoticePagerAdapter extends PagerAdapter implements
		RefreshListView.OnRefreshListener {

	private Activity activity;
	private List<String> titles;
	private RefreshListView gameNewsList, announcementList;
	private TextView gameNewsEmptyView, announcementEmptyView;
	private NoticeListAdapter gameNewsAdapter, announcementAdapter;
	/**
	 * These are the same list objects handed to the list adapters, so they are cleared and filled
	 * in place, never replaced.
	 */
	private List<NoticeInfo> gameNews, announcements;
	/**
	 * Page counters start at 1, and page 1 means a fresh load that replaces the list.
	 */
	private int gameNewsPage = 1;
	private int gameNewsPageSize = 20;
	private int announcementPage = 1;
	private int announcementPageSize = 20;
	private int currentTab = 0;
	private NoticeClickListener clickListener;

	public NoticePagerAdapter(Activity activity, List<String> titles) {
		this.activity = activity;
		this.titles = titles;
		gameNews = new ArrayList<NoticeInfo>();
		announcements = new ArrayList<NoticeInfo>();

	}

	/**
	 * Sends one GET request for a page of one tab's notices; type 0 is game news, any other value
	 * announcements. With chain set, a successful game-news answer triggers the announcement
	 * request; a failed one does not.
	 */
	private void requestNotices(final int page, final int pageSize,
			final int type, final boolean chain) {
		RequestParams params = new RequestParams(ApiConfig.gameInfoUrl);
		params.addBodyParameter("page", page + "");
		params.addBodyParameter("per_page", pageSize + "");
		params.addBodyParameter("game_id", type == 0 ? ApiConfig.gameId : "1");

		HttpClient.request(HttpMethod.GET, activity, params, false,
				new HttpClient.HttpCallback() {

					@Override
					public void onSuccess2(String result) {

						// Page 1's answer replaces the list, so a refresh keeps showing the old
						// notices until then; later pages are appended.
						List<NoticeInfo> notices = JsonUtil.fromJsonArray(
								result, NoticeInfo.class);
						if (type == 0) {
							// 游戏资讯
							if (page == 1) {
								// 刷新清空gameNews
								gameNews.clear();
							}
							gameNews.addAll(notices);
							if (gameNews.size() == 0) {
								gameNewsEmptyView.setVisibility(View.VISIBLE);
							} else {
								gameNewsEmptyView.setVisibility(View.GONE);
							}
							gameNewsAdapter.setNotices(gameNews);
							// This reads the gameNewsPage field, not the page argument, so it
							// reflects the counter when the answer arrives.
							if (gameNewsPage == 1) {
								gameNewsList.onRefreshComplete();// 下拉刷新
							} else {
								gameNewsList.onMoreComplete();// 加载更多
							}
							// A short page ends load-more: with a page size of 20, a reply of 7
							// notices turns it off, while a full 20 leaves it on even if the next
							// page proves empty.
							if (notices.size() < pageSize) {
								// 已经最后一页
								gameNewsList.setDoMoreWhenBottom(false);
							} else {
								gameNewsList.setDoMoreWhenBottom(true);
							}
						} else {
							// 平台公告
							if (page == 1) {
								// 刷新清空announcements
								announcements.clear();
							}
							announcements.addAll(notices);
							if (announcements.size() == 0) {
								announcementEmptyView
										.setVisibility(View.VISIBLE);
							} else {
								announcementEmptyView.setVisibility(View.GONE);
							}
							announcementAdapter.setNotices(announcements);
							if (announcementPage == 1) {
								announcementList.onRefreshComplete();// 下拉刷新
							} else {
								announcementList.onMoreComplete();// 加载更多
							}
							if (notices.size() < pageSize) {
								// 已经最后一页
								announcementList.setDoMoreWhenBottom(false);
							} else {
								announcementList.setDoMoreWhenBottom(true);
							}
						}
						// The chained request uses the announcement counter as it stands, which is
						// 1 on the first load.
						if (chain) {
							// 游戏资讯界面初始化完毕的时候，接着请求平台公告
							requestNotices(announcementPage, announcementPageSize,
									1, false);
						}

					}

					@Override
					public void onError2(String errorMsg, int errorType) {

						// On failure the list is not changed and a load-more's page counter is
						// rolled back, so the next attempt asks for that page again.
						if (type == 0) {
							// 游戏资讯
							if (gameNewsPage == 1) {
								gameNewsList.onRefreshComplete();// 下拉刷新
							} else {
								gameNewsPage--;
								gameNewsList.onMoreComplete();// 加载更多
							}

						} else {
							// 平台公告
							if (announcementPage == 1) {
								announcementList.onRefreshComplete();// 下拉刷新
							} else {
								announcementPage--;
								announcementList.onMoreComplete();// 加载更多
							}
						}

					}
				});
	}

	/**
	 * 重新加载当前页
	 */
	private void reload(boolean first) {
		// The first call comes from instantiateItem of the game-news page; the pager builds both
		// pages in that same pass, before any response can arrive.
		if (first) {
			// 游戏资讯界面初始化完毕的时候，接着请求平台公告
			requestNotices(gameNewsPage, gameNewsPageSize, 0, true);
		} else {
			// Fetches only the tab in currentTab, using the counter onRefreshOrMore has just set.
			if (currentTab == 0) {
				// 游戏资讯
				requestNotices(gameNewsPage, gameNewsPageSize, 0, false);
			} else {
				// 平台公告
				requestNotices(announcementPage, announcementPageSize, 1, false);
			}

		}

	}

	/**
	 * 设置当前tab
	 */
	public void setCurrentTab(int tab) {
		// NoticeFragment calls this whenever a tab is selected; it decides which list
		// onRefreshOrMore and reload act on.
		this.currentTab = tab;
	}

	/**
	 * 监听通知条目点击的回调
	 */
	public void setOnNoticeClickListener(NoticeClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface NoticeClickListener {
		/**
		 * 点击某个资讯条目
		 */
		void onNoticeClick(String title, String url);
	}

	/**
	 * The tab comes from currentTab, not from the listView argument. For load-more, canLoadMore
	 * decides: if false, a toast is shown and the loading state is closed with no request; if
	 * true, game news on page 2 moves to page 3 and requests it. The method returns false on every
	 * path.
	 */
	@Override
	public boolean onRefreshOrMore(RefreshListView listView, boolean isRefresh) {

		// Load-more raises the page of the current tab only. Refresh resets it to 1 so that its
		// answer replaces that tab's list.
		if (!isRefresh) {
			if (currentTab == 0) {
				boolean hasMoreData = gameNewsList.canLoadMore();
				if (hasMoreData) {
					// 加载下一页
					gameNewsPage++;
				} else {
					SdkManager.sendToast("到底了！");
					gameNewsList.onMoreComplete();
					return false;
				}
			} else {
				boolean hasMoreData = announcementList.canLoadMore();
				if (hasMoreData) {
					// 加载下一页
					announcementPage++;
				} else {
					SdkManager.sendToast("到底了！");
					announcementList.onMoreComplete();
					return false;
				}
			}

		} else {
			if (currentTab == 0) {
				gameNewsPage = 1;
			} else {
				announcementPage = 1;
			}

		}
		reload(false);
		return false;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Both pages inflate the same layout and look up the same ids; position only decides which
		// fields receive the views, and any position other than 0 is treated as announcements.
		View view = LayoutInflater.from(activity).inflate(
				AccountStore.getResourceId("zz_notice_fragment_list", "layout", activity),
				null);
		try {
			if (position == 0) {
				// 游戏资讯的列表
				gameNewsList = (RefreshListView) view
						.findViewById(AccountStore.getResourceId("zz_lv_zixun", "id", activity));
				gameNewsEmptyView = (TextView) view
						.findViewById(AccountStore.getResourceId("zz_tv_null", "id", activity));
				gameNewsAdapter = new NoticeListAdapter(gameNews,
						activity);
				gameNewsList.setAdapter(gameNewsAdapter);
				gameNewsList.setDoMoreWhenBottom(true);
				gameNewsList.setOnRefreshListener(this);
				gameNewsList.setOnMoreListener(this);
				gameNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Click positions are one above list indexes, so position 1 opens the
						// first notice; its title and mobile_sdk_enter_url go to the listener set
						// by the fragment.
						clickListener.onNoticeClick(
								gameNews.get(position - 1).getTitle(),
								gameNews.get(position - 1)
										.getMobile_sdk_enter_url());

					}
				});
			} else {
				// 平台公告的列表
				announcementList = (RefreshListView) view
						.findViewById(AccountStore.getResourceId("zz_lv_zixun", "id", activity));
				announcementEmptyView = (TextView) view
						.findViewById(AccountStore.getResourceId("zz_tv_null", "id", activity));
				announcementAdapter = new NoticeListAdapter(
						announcements, activity);
				announcementList.setAdapter(announcementAdapter);
				announcementList.setDoMoreWhenBottom(true);
				announcementList.setOnRefreshListener(this);
				announcementList.setOnMoreListener(this);
				announcementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						clickListener.onNoticeClick(
								announcements.get(position -1).getTitle(),
								announcements.get(position -1)
										.getMobile_sdk_enter_url());
					}
				});
			}
			// Only building page 0 starts loading, and each time it is built it reruns the chained
			// load with the current counters.
			if (position == 0) {
				reload(true);
			}
			// Any exception in this block is caught, and the view is then returned without being
			// added.
			container.addView(view);
		} catch (Exception e) {
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by the view that instantiateItem returned for it.
		return view == object;
	}

}
