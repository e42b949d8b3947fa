/*
 * Fetches the more-games list each time the layout extras are set up and shows it as two sections.
 * initData binds a GameAdapter to each of the lists recommendGames and newGames. loadGames then
 * refills those same list objects from the response, and refresh notifies both adapters and
 * recomputes which titles, lists and empty text are visible. The loaded flag separates "still
 * waiting" from "answered with nothing", so the empty text appears only after a success or an
 * error.
 */
package com.ixvilia.moregame;

import android.view.View;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.bean.GameInfo;
import com.ixvilia.game.GameAdapter;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.NestedListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * "更多游戏": GET gameMoreUrl and list its recommend_games, then its new_games, each in its own
 * section. A row tap is handled by {@link GameAdapter} (launch the installed game, else open its
 * page).
 */
public class MoreGameFragment extends BaseHeadFragment {
    private NestedListView recommendList, newList;
    private TextView recommendTitle, newTitle, emptyText;
    private final List<GameInfo> recommendGames = new ArrayList<>();
    private final List<GameInfo> newGames = new ArrayList<>();
    private GameAdapter recommendAdapter, newAdapter;
    /** Set once the list has been answered (or failed), so "no games" is not shown while loading. */
    private boolean loaded;

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_more_game_fragment", "layout", getActivity());
    }

    @Override
    protected void onContentReady(View view) {
        recommendTitle = (TextView) view.findViewById(AccountStore.getResourceId("zz_tv_recommend_games", "id", getActivity()));
        recommendList = (NestedListView) view.findViewById(AccountStore.getResourceId("zz_lv_recommend_games", "id", getActivity()));
        newTitle = (TextView) view.findViewById(AccountStore.getResourceId("zz_tv_new_games", "id", getActivity()));
        newList = (NestedListView) view.findViewById(AccountStore.getResourceId("zz_lv_new_games", "id", getActivity()));
        emptyText = (TextView) view.findViewById(AccountStore.getResourceId("zz_tv_games_empty", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(CommonUtils.getStringByName(getActivity(), "zz_more_game_title"));
        getBackButton().setVisibility(ApiConfig.isLandscape ? View.GONE : View.VISIBLE);
        recommendAdapter = new GameAdapter(getActivity(), recommendGames);
        recommendList.setAdapter(recommendAdapter);
        newAdapter = new GameAdapter(getActivity(), newGames);
        newList.setAdapter(newAdapter);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initLayoutExtras() {
        // Resetting loaded before the request means showSections here keeps the empty text hidden.
        // With no games yet, both sections are hidden too.
        loaded = false;
        showSections();
        loadGames();
    }

    private void loadGames() {
        RequestParams params = new RequestParams(ApiConfig.gameMoreUrl);
        HttpClient.requestWithLoading(HttpMethod.GET, getActivity(), params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                // Both lists are cleared before parsing so a reload does not append to the
                // previous answer. If parsing throws after recommend_games was read, those games
                // stay and new_games stays empty.
                recommendGames.clear();
                newGames.clear();
                try {
                    JSONObject json = new JSONObject(result);
                    recommendGames.addAll(parseGames(json, "recommend_games"));
                    newGames.addAll(parseGames(json, "new_games"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refresh();
            }

            @Override
            public void onError2(String msg, int code) {
                // An error is treated like an empty answer: both sections hide and, since refresh
                // sets loaded, the empty text shows.
                recommendGames.clear();
                newGames.clear();
                refresh();
            }
        });
    }

    private static List<GameInfo> parseGames(JSONObject json, String key) {
        // optJSONArray gives null when the key is missing or not an array, which yields an empty
        // section rather than an exception.
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return new ArrayList<>();
        }
        return JsonUtil.fromJsonArray(array.toString(), GameInfo.class);
    }

    private void refresh() {
        // A response that arrives before initData created the adapters only fills the lists;
        // loaded and the visibility of the sections stay unchanged.
        if (recommendAdapter == null) {
            return;
        }
        loaded = true;
        recommendAdapter.notifyDataSetChanged();
        newAdapter.notifyDataSetChanged();
        showSections();
    }

    /** A section shows only when it has games; the empty text only once loaded with none. */
    private void showSections() {
        // Example: 3 recommended and 0 new games shows only the recommended title and list. 0 and
        // 0 after loading shows only the empty text.
        int recommend = recommendGames.isEmpty() ? View.GONE : View.VISIBLE;
        int fresh = newGames.isEmpty() ? View.GONE : View.VISIBLE;
        recommendTitle.setVisibility(recommend);
        recommendList.setVisibility(recommend);
        newTitle.setVisibility(fresh);
        newList.setVisibility(fresh);
        emptyText.setVisibility(loaded && recommendGames.isEmpty() && newGames.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
