/*
 * Builds a floating user-center panel with four parts: a header showing the player's name, coin
 * balance, avatar and VIP badge; a horizontal menu strip with a scroll indicator; a tab list of
 * gift, notice and game entries; and service and settings buttons. initData creates the child
 * pages once, onContentReady looks views up by resource name, initListeners wires clicks and the
 * indicator, and initLayoutExtras starts loading. Loading is chained: notices (topped up from game
 * id "1" when fewer than two), then recommended games, then gift info, and only then is the tab
 * list adapter built from the three lists. When a request in the chain fails, the later steps are
 * not run.
 */
package com.ixvilia.floatmenu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.BaseHeadFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.account.SetUpFragment;
import com.ixvilia.vip.VipFragment;
import com.ixvilia.bean.GameInfo;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.NoticeInfo;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.community.CommunityFragment;
import com.ixvilia.core.PayFlow;
import com.ixvilia.gift.GiftFragment;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.moregame.MoreGameFragment;
import com.ixvilia.notice.NoticeFragment;
import com.ixvilia.order.WebPayFragment;
import com.ixvilia.svip.SvipFragment;
import com.ixvilia.support.ServiceFragment;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;
import com.ixvilia.widget.SdkRequests;
import com.ixvilia.widget.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class UserCenterFragment extends BaseHeadFragment {

    private ImageView headImage;
    private ImageView vipGradeImage;
    private TextView nameText;
    private TextView coinText;
    private TextView rechargeCoinText;
    private android.support.v7.widget.RecyclerView leftRecycler;
    private ListView itemList;
    private View kefuView;
    private View settingView;
    private FrameLayout slipLayout;
    private View slipFront;

    private LeftMenuAdapter leftAdapter;
    private HomeTabAdapter homeTabAdapter;

    /**
     * Child pages are created once in initData and the same instances are passed to addFragment on
     * every click.
     */
    private WebPayFragment rechargeFragment;
    private SvipFragment svipFragment;
    private CommunityFragment communityFragment; // 社区fragment
    private VipFragment vipFragment;
    private GiftFragment giftFragment; // 礼包fragment
    private NoticeFragment noticeFragment; // 公告fragment
    private MoreGameFragment moreGamesFragment; // 热门游戏fragment
    private ServiceFragment kefuFragment; // 客服fragment
    private SetUpFragment settingFragment; // 设置fragment

    /**
     * Static reference set to the most recently initialised instance in initData.
     */
    public static UserCenterFragment instance;

    /**
     * Filled by loadNotices and read by the tab adapter and by notice clicks, which index into it
     * directly.
     */
    private List<NoticeInfo> noticeList = new ArrayList<>();//公告数据源
    private List<GameInfo> gameList = new ArrayList<>();
    private List<GiftInfo> giftList = new ArrayList<>();

    /**
     * mode 0 fetches up to perPage notices for ApiConfig.gameId and replaces the list; mode 1
     * fetches for game id "1" and appends. Example: mode 0 returns one notice, so mode 1 is
     * requested with perPage 1 and the games load only after that second answer.
     */
    private void loadNotices(final int mode, int perPage) {
        RequestParams params = new RequestParams(ApiConfig.gameInfoUrl);
        params.addBodyParameter("page", "1");
        params.addBodyParameter("per_page", "" + perPage);
        // Only mode 0 uses the configured game id; any other mode uses the fixed id "1".
        params.addBodyParameter("game_id", mode == 0 ? ApiConfig.gameId : "1");

        HttpClient.request(HttpMethod.GET, getActivity(), params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                List<NoticeInfo> addList = JsonUtil.fromJsonArray(result, NoticeInfo.class);
                if (mode == 0) {
                    noticeList.clear();
                    noticeList.addAll(addList);
                    if (addList.size() < 2) {
                        // The fill-up asks only for the shortfall: zero notices asks for 2, one
                        // notice asks for 1.
                        loadNotices(1, 2 - addList.size());
                    }
                } else {
                    noticeList.addAll(addList);
                }
                // Recommended games load once two notices exist, or once the fill-up request has
                // answered, even short.
                if (mode == 1 || noticeList.size() >= 2) {
                    loadRecommendGames();
                }
            }

            @Override
            public void onError2(String msg, int code) {
            }
        });
    }

    /**
     * The gift list is fetched only when the shared GiftInfo list is empty; otherwise the adapter
     * is built straight from the cached entries.
     */
    private void checkGiftList() {
        if (GiftInfo.getInstance().size() == 0) {
            SdkRequests.loadGiftInfoWithCallback(getActivity(), new Task() {
                @Override
                public void execute() {
                    buildGiftList();
                }
            });
        } else {
            buildGiftList();
        }
    }

    /**
     * At least three entries are needed because buildLeftMenu treats the last three as fixed
     * pages. Below that, or when isUseLeft is false, SdkRequests.loadGiftInfo runs first and the
     * strip is built in its callback. Exceptions here are swallowed, so the strip can stay empty.
     */
    private void checkLeftMenu() {
        try {
            if (LeftDialogInfo.getInstance().size() >= 3 && LeftDialogInfo.isUseLeft()) {
                buildLeftMenu();
            } else {
                SdkRequests.loadGiftInfo(getActivity(), new Task() {
                    @Override
                    public void execute() {
                        buildLeftMenu();
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the tab list adapter on each call. The gift tab shows at most the first GiftInfo
     * entry, alongside the current notice and game lists.
     */
    private void buildGiftList() {
        try {
            giftList.clear();
            if (GiftInfo.getInstance().size() > 0) {
                giftList.add(GiftInfo.getInstance().get(0));
            }
            homeTabAdapter = new HomeTabAdapter(getActivity(), giftList, noticeList, gameList);
            itemList.setAdapter(homeTabAdapter);
            homeTabAdapter.setListener(new HomeTabAdapter.TabClickListener() {
                @Override
                public void onTabClick(int index, int type) {
                    // type 0 is a section header (0 gifts, 1 notices, anything else more games)
                    // and reports an open event after adding the page; type 1 is a notice row
                    // whose index selects the notice to open; other types do nothing.
                    if (type == 0) {
                        String event = "";
                        if (index == 0) {
                            addFragment(giftFragment);
                            event = "__giftOpen__";
                        } else if (index == 1) {
                            addFragment(noticeFragment);
                            event = "__noticeOpen__";
                        } else {
                            addFragment(moreGamesFragment);
                            event = "__moreGameOpen__";
                        }
                        PayFlow.reportEvent(getActivity(), event);
                    } else if (type == 1) {
                        AccountStore.showFragmentPage(getParentFragment(), noticeList.get(index).getMobile_sdk_enter_url(), noticeList.get(index).getTitle(), "notice");
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Picks at most two games from the new_games and recommend_games arrays, then continues the
     * chain through checkGiftList. Only JSONException is caught here.
     */
    private void loadRecommendGames() {
        RequestParams params = new RequestParams(ApiConfig.gameMoreUrl);
        HttpClient.requestWithLoading(HttpMethod.GET, getActivity(), params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                try {
                    gameList.clear();
                    JSONObject json = new JSONObject(result);
                    List<GameInfo> newGames = JsonUtil.fromJsonArray(json.getString("new_games"), GameInfo.class);
                    List<GameInfo> recommendGames = JsonUtil.fromJsonArray(json.getString("recommend_games"), GameInfo.class);
                    // Two or more new games: the first two are used and the recommended games are
                    // ignored.
                    if (newGames.size() >= 2) {
                        gameList.add(newGames.get(0));
                        gameList.add(newGames.get(1));
                    } else {
                        gameList.addAll(newGames);
                        if (gameList.size() == 0) {
                            // Takes the first two recommended games, or as many as there are.
                            for (int i = 0; i < recommendGames.size() && i < 2; i++) {
                                gameList.add(recommendGames.get(i));
                            }
                        } else {
                            // Exactly one new game: the first recommended game with a different
                            // name is added. Example: new [A], recommended [A, B, C] gives [A, B];
                            // if every recommended game is named A, the list stays [A].
                            for (int i = 0; i < recommendGames.size(); i++) {
                                if (!newGames.get(0).getName().equals(recommendGames.get(i).getName())) {
                                    gameList.add(recommendGames.get(i));
                                    break;
                                }
                            }
                        }
                    }
                    checkGiftList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError2(String msg, int code) {
            }
        });
    }

    /**
     * Builds the horizontal menu strip from the shared LeftDialogInfo list and sets the
     * indicator's starting state.
     */
    private void buildLeftMenu() {
        try {
            leftAdapter = new LeftMenuAdapter(getActivity(), LeftDialogInfo.getInstance());
            leftRecycler.setAdapter(leftAdapter);
            leftRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            leftRecycler.setHasFixedSize(true);
            leftAdapter.setListener(new LeftMenuAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The last three menu entries are fixed pages: third from last is
                    // vipFragment, second from last is communityFragment, last is
                    // svipFragment. Every earlier position opens a web page from its own entry.
                    if (position == LeftDialogInfo.getInstance().size() - 3) {
                        addFragment(vipFragment);
                    } else if (position == LeftDialogInfo.getInstance().size() - 2) {
                        addFragment(communityFragment);
                        PayFlow.reportEvent(getActivity(), "__shequOpen__");
                    } else if (position == LeftDialogInfo.getInstance().size() - 1) {
                        addFragment(svipFragment);
                    } else {
                        // Clears the stored flag keyed by leftMenuKey plus the entry id before
                        // opening the entry's page.
                        SystemUtil.setSharedBoolean(ApiConfig.leftMenuKey + LeftDialogInfo.getInstance().get(position).getId(), false);
                        String url = LeftDialogInfo.getInstance().get(position).getUrl();
                        // isSDK=true is joined with "&" when the URL already has a query and with
                        // "?" otherwise, so "p?x=1" becomes "p?x=1&isSDK=true".
                        AccountStore.showFragmentPage(getParentFragment(), url + (url.contains("?") ? "&" : "?") + "isSDK=true", ApiConfig.webBackKey, "menuTab");
                    }
                }
            });

            // The indicator frame is reset and shown only when there are more than four entries.
            // scrollOffset, which moves slipFront, is not reset here.
            slipLayout.setTranslationX(0);
            if (LeftDialogInfo.getInstance().size() > 4) {
                slipLayout.setVisibility(View.VISIBLE);
            } else {
                slipLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs before views exist here, so it only builds the child pages and hides the header.
     */
    @Override
    protected void initData() {
        setHeadVisible(false);
        instance = this;
        rechargeFragment = new WebPayFragment();
        svipFragment = new SvipFragment();
        communityFragment = new CommunityFragment();
        vipFragment = new VipFragment();
        giftFragment = new GiftFragment();
        noticeFragment = new NoticeFragment();
        moreGamesFragment = new MoreGameFragment();
        kefuFragment = new ServiceFragment();
        settingFragment = new SetUpFragment();
    }

    /**
     * Each view id is resolved by name at runtime through AccountStore.getResourceId instead of
     * through a generated R constant.
     */
    @Override
    protected void onContentReady(View contentLayout) {
        headImage = (ImageView) contentLayout.findViewById(AccountStore.getResourceId("zz_img_head", "id", getActivity()));
        vipGradeImage = (ImageView) contentLayout.findViewById(AccountStore.getResourceId("zz_img_vip_grade", "id", getActivity()));
        nameText = (TextView) contentLayout.findViewById(AccountStore.getResourceId("zz_tv_name", "id", getActivity()));
        coinText = (TextView) contentLayout.findViewById(AccountStore.getResourceId("zz_tv_coin", "id", getActivity()));
        rechargeCoinText = (TextView) contentLayout.findViewById(AccountStore.getResourceId("zz_tv_recharge_coin", "id", getActivity()));
        leftRecycler = (android.support.v7.widget.RecyclerView) contentLayout.findViewById(AccountStore.getResourceId("zz_lv_item1", "id", getActivity()));
        itemList = (ListView) contentLayout.findViewById(AccountStore.getResourceId("zz_lv_item_2", "id", getActivity()));
        kefuView = contentLayout.findViewById(AccountStore.getResourceId("zz_ll_kefu", "id", getActivity()));
        settingView = contentLayout.findViewById(AccountStore.getResourceId("zz_ll_setting", "id", getActivity()));
        slipLayout = (FrameLayout) contentLayout.findViewById(AccountStore.getResourceId("zz_fl_slip", "id", getActivity()));
        slipFront = contentLayout.findViewById(AccountStore.getResourceId("zz_slip_front", "id", getActivity()));
    }

    @Override
    protected void initListeners() {

        rechargeCoinText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The bundle carries payment type 3 and a page title. It is set on the shared
                // rechargeFragment before each open, so every open receives the same arguments.
                Bundle bundle = new Bundle();
                bundle.putInt("payment", 3);
                bundle.putString("title", "V币充值");
                rechargeFragment.setArguments(bundle);
                addFragment(rechargeFragment);
            }
        });
        kefuView.setOnClickListener(new SdkManager.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                addFragment(kefuFragment);
            }
        });
        settingView.setOnClickListener(new SdkManager.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                addFragment(settingFragment);
            }
        });

        leftRecycler.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Display metrics are read on every scroll event to turn 25dp into pixels for the
                // track length.
                int scrollRange = leftRecycler.computeHorizontalScrollRange();
                DisplayMetrics metric = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
                float density = metric.density;
                // Track length for the indicator: the horizontal scroll range, minus
                // ApiConfig.panelWidth, plus 25dp and 5px. With a range of 1000px, density 2 and
                // panelWidth 0, width is 1000 + 50 + 5 = 1055.
                float width = scrollRange - ApiConfig.panelWidth + density * 25 + 5;
                // scrollOffset holds the running sum of horizontal deltas in pixels. Scrolling
                // back gives a negative dx, so the offset falls again.
                scrollOffset += dx;
                float scale = scrollOffset / width;
                // right is the indicator's full travel, meaning the parent width minus the thumb
                // width. Example: offset 527.5 over width 1055 gives scale 0.5; with parent 200
                // and thumb 50, the thumb moves 150 × 0.5 = 75px.
                float right = ((ViewGroup) slipFront.getParent()).getWidth() - slipFront.getWidth();
                slipFront.setTranslationX(right * scale);
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
        try {
            // Cached set-up info is shown at once; otherwise it is loaded and shown in the
            // callback. A fixed default avatar URL stands in when the face URL is empty.
            if (SetUpInfo.isExitSetUp()) {
                showUserInfo(CommonUtils.isEmpty(SetUpInfo.getInstance().getFace()) ? "http://files.vendor.example/files/other/37e973faddd811eaab1a525400ae7b54.png" : SetUpInfo.getInstance().getFace());
            } else {
                SdkRequests.loadSetUpInfo(getActivity(), new Task() {
                    @Override
                    public void execute() {
                        showUserInfo(CommonUtils.isEmpty(SetUpInfo.getInstance().getFace()) ? "http://files.vendor.example/files/other/37e973faddd811eaab1a525400ae7b54.png" : SetUpInfo.getInstance().getFace());
                    }
                });
            }
            // The menu strip and notice chain start right after, without waiting for the set-up
            // info request.
            checkLeftMenu();
            loadNotices(0, 2);
        } catch (Exception e) {

        }
    }

    /**
     * The nick name is shown when present, otherwise the login name. The VIP badge is found by a
     * name built from the level, so level 2 resolves mipmap "zz_vip2_03". Any exception is printed
     * and leaves the rest unset.
     */
    public void showUserInfo(String head) {
        try {
            nameText.setText(CommonUtils.isEmpty(SetUpInfo.getInstance().getNick_name()) ? SetUpInfo.getInstance().getLogin_name() : SetUpInfo.getInstance().getNick_name());
            coinText.setText(SetUpInfo.getInstance().getCoin());
            ImageUtils.bindCircularImage(headImage, head, true);
            vipGradeImage.setImageResource(AccountStore.getResourceId("zz_vip" + SetUpInfo.getInstance().getVip_level() + "_03", "mipmap", getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_layout_pop_menu_shu", "layout", getActivity());
    }

    /**
     * Holds the accumulated horizontal scroll of the menu strip in pixels, starting at 0, and is
     * updated only in onScrolled.
     */
    private float scrollOffset = 0;

}
