/*
 * Supplies the three pages of the community view pager. Each page is a RefreshListView with its
 * own CommunityAdapter, and this class listens for refresh and load-more on all three lists. Every
 * tab keeps its own page counter. onLoad acts on currentTab rather than on the list that fired, so
 * the host must call setCurrentTab whenever the visible page changes. loadTab then passes that
 * tab's counter, a page size of 10 and its list view to the adapter's loadPage, where the tab
 * index also chooses the feed filter.
 */
package com.ixvilia.community;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.RefreshListView;

public class CommunityPagerAdapter extends PagerAdapter
        implements RefreshListView.RefreshListener {
    private CommunityFragment host;
    private CommunityAdapter gameAdapter;
    private CommunityAdapter allAdapter;
    private CommunityAdapter goodAdapter;
    private RefreshListView gameListView;
    private RefreshListView allListView;
    private RefreshListView goodListView;
    /**
     * Chooses which counter and list onLoad uses; its listView argument is never read.
     */
    private int currentTab = 0;
    /**
     * Each counter starts at 1 and is reset to 1 by a refresh.
     */
    private int gamePage = 1;
    private int pageSize = 10;
    private int allPage = 1;
    private int goodPage = 1;

    public CommunityPagerAdapter(CommunityFragment host) {
        this.host = host;
    }

    /**
     * Index 0 loads with the game filter, 1 with none and 2 with "good". Any other index returns
     * without a request. The tab's adapter must already exist, meaning instantiateItem must have
     * run for that position.
     */
    private void loadTab(int index) {
        CommunityAdapter adapter;
        int page;
        int perPage;
        RefreshListView listView;

        if (index == 0) {
            adapter = gameAdapter;
            page = gamePage;
            perPage = pageSize;
            listView = gameListView;
        } else if (index == 1) {
            adapter = allAdapter;
            page = allPage;
            perPage = pageSize;
            listView = allListView;
        } else if (index == 2) {
            adapter = goodAdapter;
            page = goodPage;
            perPage = pageSize;
            listView = goodListView;
        } else {
            return;
        }
        adapter.loadPage(page, perPage, index, listView);
    }

    @Override
    public boolean onLoad(RefreshListView listView, boolean isRefresh) {

        // A refresh resets the counter to 1, whose answer replaces the list. Load-more bumps
        // the counter unless the list view reports no more data.
        if (isRefresh) {
            if (currentTab == 0) {
                gamePage = 1;
            } else if (currentTab == 1) {
                allPage = 1;
            } else if (currentTab == 2) {
                goodPage = 1;
            }
        } else {
            if (currentTab == 0) {
                // With no more data, the indicator is finished and the counter is left as it is,
                // so no request goes out. Otherwise a full tab at page 3 moves to page 4 and loads
                // it.
                if (gameListView.isNoMoreData()) {
                    gameListView.onLoadMoreComplete();
                    return false;
                }
                gamePage++;
            } else if (currentTab == 1) {
                if (allListView.isNoMoreData()) {
                    allListView.onLoadMoreComplete();
                    return false;
                }
                allPage++;
            } else if (currentTab == 2) {
                if (goodListView.isNoMoreData()) {
                    goodListView.onLoadMoreComplete();
                    return false;
                }
                goodPage++;
            }
        }
        loadTab(currentTab);
        // Every path returns false.
        return false;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Only the tabs 0, 1 and 2 exist as pages.
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView;

        convertView = LayoutInflater.from(host.getActivity()).inflate(
                AccountStore.getResourceId("zz_community_list", "layout", host.getActivity()), null);
        try {
            if (position == 0) {
                gameListView = (RefreshListView) convertView.findViewById(
                        AccountStore.getResourceId("zz_lv_community", "id", host.getActivity()));
                gameAdapter = new CommunityAdapter(host, gameListView);
                gameListView.setAdapter(gameAdapter);
                // Loading at the bottom starts enabled, and loadPage later turns it on or off
                // depending on whether each answer fills a page.
                gameListView.setDoMoreWhenBottom(true);
                gameListView.setOnRefreshListener(this);
                gameListView.setOnMoreListener(this);
            } else if (position == 1) {
                allListView = (RefreshListView) convertView.findViewById(
                        AccountStore.getResourceId("zz_lv_community", "id", host.getActivity()));
                allAdapter = new CommunityAdapter(host, allListView);
                allListView.setAdapter(allAdapter);
                allListView.setDoMoreWhenBottom(true);
                allListView.setOnRefreshListener(this);
                allListView.setOnMoreListener(this);
            } else if (position == 2) {
                goodListView = (RefreshListView) convertView.findViewById(
                        AccountStore.getResourceId("zz_lv_community", "id", host.getActivity()));
                goodAdapter = new CommunityAdapter(host, goodListView);
                goodListView.setAdapter(goodAdapter);
                goodListView.setDoMoreWhenBottom(true);
                goodListView.setOnRefreshListener(this);
                goodListView.setOnMoreListener(this);
            }
            loadTab(position);

            // The view itself is returned as the page key, and isViewFromObject matches pages to
            // views by identity.
            container.addView(convertView);
        } catch (Exception e) {
        }
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
