/*
 * Builds the rows of one community feed list and handles the actions started from each row. Each
 * row shows a post's author, text, images, praise avatars and up to the last maxPreviewCount
 * replies. loadPage fills the shared communities list from the moments endpoint: page 1 replaces
 * the rows and later pages append to them. getView reads that list by position and attaches
 * listeners for praise, reply, delete and detail. The action methods hand dialogs and requests to
 * CommunityHelper, and their callbacks edit the post objects in communities and then call
 * notifyDataSetChanged so the rows redraw.
 */
package com.ixvilia.community;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.community.Community;
import com.ixvilia.bean.community.DianZan;
import com.ixvilia.bean.community.Pinglun;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;
import com.ixvilia.widget.MyGridView;
import com.ixvilia.widget.NestedListView;
import com.ixvilia.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class CommunityAdapter extends BaseAdapter {
    /**
     * Rows in display order. loadPage replaces or extends this list, and the praise, reply and
     * delete callbacks edit it in place, so every change must be followed by notifyDataSetChanged.
     */
    private List<Community> communities;
    private CommunityFragment host;
    /**
     * Read once when the adapter is built. getView marks the praise button by comparing against
     * this copy, while findMyPraise and the long-click ownership checks read ApiConfig.userId at
     * the moment of use.
     */
    private String userId = ApiConfig.userId;
    /**
     * Caps both previews in a row. At most this many praise avatars are shown, and at most this
     * many of the newest replies are listed before the "show more" link appears.
     */
    private int maxPreviewCount = 10;

    public CommunityAdapter(CommunityFragment host, RefreshListView listView) {
        this.host = host;
        if (communities == null) {
            communities = new ArrayList<>();
        }
    }

    /**
     * Adds this user's praise if none exists, otherwise removes it. The existing praise is looked
     * up before the request so the same object can be removed once the server confirms; the post
     * is taken then too, so a refresh meanwhile cannot move the answer to another post.
     */
    private void togglePraise(final int index) {
        final Community community = communities.get(index);
        final DianZan praise = CommunityHelper.findMyPraise(community.getPraise_user());
        CommunityHelper.sendPraise(host.getActivity(), praise, community.getId(),
                new CommunityHelper.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // sendPraise reports an empty string after an unpraise and the server's
                        // JSON after a new praise, so emptiness alone chooses between removing and
                        // adding. The new praise goes to index 0 so its avatar comes first in the
                        // preview.
                        if (CommonUtils.isEmpty(result)) {
                            community.getPraise_user().remove(praise);
                        } else {
                            DianZan dianZan = JsonUtil.fromJson(result, DianZan.class);
                            community.getPraise_user().add(0, dianZan);
                        }
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * The post at the index is taken when the dialog opens, so a list changed before the delete
     * finishes still loses the reply from that post.
     */
    private void deleteReply(final int index, final Pinglun reply) {
        final Community community = communities.get(index);
        CommunityHelper.confirmDeleteReply(host.getActivity(), reply, new CommunityHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // The reply came from the shown reply adapter. That adapter's list is the post's
                // reply list or a subList view of it, so the same object is found in
                // community.getReply().
                community.getReply().remove(reply);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes the post by object rather than by index, so the right row disappears even if the
     * list shifted while the confirm dialog was open.
     */
    private void deleteCommunity(final Community community) {
        CommunityHelper.confirmDeleteCommunity(host.getActivity(), community, new CommunityHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                communities.remove(community);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A null reply posts a top-level comment on the post, and a non-null reply answers that
     * comment. The created reply is appended at the end, so it lands inside the newest
     * maxPreviewCount that the row shows.
     */
    private void addReply(final int index, final Pinglun reply) {
        final Community community = communities.get(index);
        CommunityHelper.showReplyDialog(host.getActivity(), reply, community.getId(),
                new CommunityHelper.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Pinglun pinglun = JsonUtil.fromJson(result, Pinglun.class);
                        community.getReply().add(pinglun);
                        notifyDataSetChanged();
                    }
                });
    }

    private void openDetail(Community community) {
        Fragment fragment;
        Bundle data;

        data = new Bundle();
        // The detail fragment receives the whole post serialized as JSON under the key
        // "community". It does not receive an id to fetch again, so it sees the post as it stood
        // at tap time.
        data.putString("community", JsonUtil.toJson(community));

        fragment = new CommunityDetailFragment();
        fragment.setArguments(data);

        host.addFragment(fragment);
    }

    /**
     * Page numbers start at 1; page 1's answer replaces the rows while later pages append to them.
     */
    public void loadPage(final int page, final int perPage, int tab, final RefreshListView listView) {
        // The tab picks the filter: 0 by game id, 1 none, 2 type "good", 3 type "follow" plus the
        // current user id. Any other value sends only the paging fields.
        RequestParams params = new RequestParams(ApiConfig.momentsUrl);
        if (tab == 0) {
            params.addBodyParameter("game_id", ApiConfig.gameId);
        } else if (tab == 1) {
            // no filter for this tab
        } else if (tab == 2) {
            params.addBodyParameter("type", "good");
        } else if (tab == 3) {
            params.addBodyParameter("type", "follow");
            params.addBodyParameter("user_id", ApiConfig.userId);
        }
        // Paging values are sent as strings, so page 2 with perPage 10 sends "2" and "10".
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("per_page", "" + perPage);

        HttpClient.request(HttpMethod.GET, host.getActivity(), params, ApiConfig.showCommunityLoading,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess2(String response) {
                        // The loading dialog shows only until the first successful load; later
                        // requests go out without it.
                        ApiConfig.showCommunityLoading = false;
                        List<Community> result;

                        result = JsonUtil.fromJsonArray(response, Community.class);
                        // Old rows are cleared only once the answer has arrived, so they stay
                        // visible while a refresh is pending.
                        if (page == 1) {
                            communities.clear();
                        }
                        communities.addAll(result);
                        notifyDataSetChanged();

                        // The indicator that gets finished matches how the request started: a
                        // refresh for page 1, a load-more otherwise.
                        if (page == 1) {
                            listView.onRefreshComplete();
                        } else {
                            listView.onLoadMoreComplete();
                        }

                        // A short page means the end was reached. With perPage 10, a page of 7
                        // sets the bottom flag to false and a full page of 10 sets it to true.
                        if (result.size() < perPage) {
                            listView.setDoMoreWhenBottom(false);
                        } else {
                            listView.setDoMoreWhenBottom(true);
                        }
                    }

                    // A failure ends the indicator and keeps the rows; HttpClient shows a server's
                    // refusal itself, a failed connection (-200) is told here.
                    @Override
                    public void onError2(String e, int code) {
                        if (code == -200) {
                            SdkManager.sendToast("请求失败，请检查网络连接是否正常！");
                        }
                        if (page == 1) {
                            listView.onRefreshComplete();
                        } else {
                            listView.onLoadMoreComplete();
                        }
                    }
                });
    }

    @Override
    public int getCount() {
        // Only the list size counts, so an empty list produces no rows at all.
        return communities.size();
    }

    @Override
    public Object getItem(int position) {
        return communities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because rows are keyed only by their place in
        // communities.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;

            // The row layout is inflated only for a new view; its child views are looked up once
            // by resource name and cached in a ViewHolder kept in the view's tag, so a recycled
            // row skips every findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(host.getActivity()).inflate(
                        AccountStore.getResourceId("zz_community_adapter", "layout", host.getActivity()), null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(
                        AccountStore.getResourceId("zz_img_head", "id", host.getActivity()));
                holder.nickName = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_nick", "id", host.getActivity()));
                holder.contentText = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_community_content", "id", host.getActivity()));
                holder.praiseLayout = convertView.findViewById(
                        AccountStore.getResourceId("zz_ll_dianzan", "id", host.getActivity()));
                holder.imageGrid = (MyGridView) convertView.findViewById(
                        AccountStore.getResourceId("zz_gv_community_img", "id", host.getActivity()));
                holder.publishTime = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_publish_time", "id", host.getActivity()));
                holder.commentCount = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_pinglun_num", "id", host.getActivity()));
                holder.praiseCount = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_dianzan_num", "id", host.getActivity()));
                holder.praiseHeads = (FlowLayout) convertView.findViewById(
                        AccountStore.getResourceId("zz_fl_dianzan_head", "id", host.getActivity()));
                holder.replyList = (NestedListView) convertView.findViewById(
                        AccountStore.getResourceId("zz_lv_pinglun", "id", host.getActivity()));
                holder.showMore = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_show_more", "id", host.getActivity()));
                holder.commentButton = (ImageView) convertView.findViewById(
                        AccountStore.getResourceId("zz_img_pinglun", "id", host.getActivity()));
                holder.praiseButton = (ImageView) convertView.findViewById(
                        AccountStore.getResourceId("zz_img_dianzan", "id", host.getActivity()));
                holder.emptyView = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_null", "id", host.getActivity()));
                holder.gradeIcon = (ImageView) convertView.findViewById(
                        AccountStore.getResourceId("zz_img_community_grade", "id", host.getActivity()));
                holder.devoteIcon = (ImageView) convertView.findViewById(
                        AccountStore.getResourceId("zz_img_community_devote", "id", host.getActivity()));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (communities == null || communities.size() == 0) {
                holder.emptyView.setVisibility(View.VISIBLE);
            } else {
                holder.emptyView.setVisibility(View.GONE);
            }

            final Community community;
            BaseAdapter adapter;
            List<String> urls;

            community = communities.get(position);

            ImageUtils.bindCircularImage(holder.avatar, community.getUser_face_url(), true);
            // Falls back to the user id when the nickname is empty.
            holder.nickName.setText(CommonUtils.isEmpty(community.getNick_name()) ?
                    community.getUser_id() : community.getNick_name());
            holder.contentText.setText(community.getContent());
            holder.publishTime.setText(community.getCreate_time());
            // Both counters are list sizes, so they include replies beyond the preview that are
            // not listed in the row.
            holder.commentCount.setText(community.getReply().size() + "");
            holder.praiseCount.setText(community.getPraise_user().size() + "");

            // Values outside 1..10 hide these icons. Each call makes the icon visible first, so a
            // recycled row whose icon was hidden shows again.
            CommunityHelper.setGradeIcon(host.getActivity(), community.getDynamic_title(), holder.gradeIcon);
            CommunityHelper.setDevoteIcon(host.getActivity(), community.getDynamic_contribute(), holder.devoteIcon);

            // A single image gets one column, and two or more get a three-column grid.
            if (community.getImgs().size() == 1) {
                holder.imageGrid.setNumColumns(1);
            } else {
                holder.imageGrid.setNumColumns(3);
            }
            // A fresh grid adapter is set on every bind because a recycled row may still hold
            // another post's images.
            adapter = new CommunityGridAdapter(host.getActivity(), community.getImgs());
            holder.imageGrid.setAdapter(adapter);

            // The button is reset to unselected first because the view is recycled. The loop below
            // switches it to selected if any praise's user id equals userId.
            holder.praiseButton.setImageResource(
                    AccountStore.getResourceId("zz_dianzan_unselect", "mipmap", host.getActivity()));
            if (community.getPraise_user() != null && community.getPraise_user().size() != 0) {
                holder.praiseLayout.setVisibility(View.VISIBLE);

                urls = new ArrayList<>();
                for (DianZan dianZan : community.getPraise_user()) {
                    urls.add(dianZan.getUser_face_url());

                    // The loop has no break, so every praiser's avatar URL is still collected
                    // after the current user's praise is found.
                    if (dianZan.getUser_id().equals(userId)) {
                        holder.praiseButton.setImageResource(
                                AccountStore.getResourceId("zz_dianzan_select", "mipmap", host.getActivity()));
                    }
                }
                // The avatar strip shows at most maxPreviewCount of the collected URLs.
                holder.praiseHeads.setShowUrlNum(maxPreviewCount);
                holder.praiseHeads.setSpWidth(-10);
                holder.praiseHeads.setAllUrls(urls);
            } else {
                holder.praiseLayout.setVisibility(View.GONE);
            }

            // Only the newest replies are listed when there are too many. With 13 replies and a
            // cap of 10, subList(3, 13) shows replies 3 to 12 and the "show more" link appears;
            // with exactly 10, all are listed and the link is hidden.
            if (community.getReply().size() > maxPreviewCount) {
                adapter = new ReplyAdapter(host.getActivity(),
                        community.getReply().subList(community.getReply().size() - maxPreviewCount,
                                community.getReply().size()));
                holder.showMore.setVisibility(View.VISIBLE);
            } else {
                adapter = new ReplyAdapter(host.getActivity(), community.getReply());
                holder.showMore.setVisibility(View.GONE);
            }
            holder.replyList.setAdapter(adapter);

            // Listeners are set again on every bind. Each one captures this position and this
            // row's post, so a recycled view always acts on the post it currently shows.
            holder.praiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePraise(position);
                }
            });

            holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment button passes no reply, so the dialog posts a top-level comment.
                    addReply(position, null);
                }
            });

            // The tapped row's reply is the shown list's item (the last maxPreviewCount replies).
            holder.replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    addReply(position, (Pinglun) parent.getItemAtPosition(index));
                }
            });

            holder.replyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                    // Only the current user's own replies offer deletion. Returning true consumes
                    // the long press either way, so the item click that opens the reply dialog
                    // does not also fire.
                    Pinglun reply = (Pinglun) parent.getItemAtPosition(index);
                    if (reply.getUser_id().equals(ApiConfig.userId)) {
                        deleteReply(position, reply);
                    }
                    return true;
                }
            });

            holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // The image viewer opens at the tapped image, and is skipped when the game id
                    // equals "1080".
                    if (!ApiConfig.gameId.equals("1080")) {
                        new BigImageDialog(host.getActivity(), community.getImgs(), index);
                    }
                }
            });

            holder.showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Show more" and an avatar tap both open the same detail page with this post.
                    openDetail(community);
                }
            });

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(community);
                }
            });

            holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the author of the post can start a delete. Returning true consumes the
                    // long press so it is not also treated as a tap that opens the detail page.
                    if (community.getUser_id().equals(ApiConfig.userId)) {
                        deleteCommunity(community);
                    }
                    return true;
                }
            });
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no lookups.
     */
    class ViewHolder {
        ImageView avatar;
        ImageView gradeIcon;
        ImageView devoteIcon;
        TextView nickName;
        TextView contentText;
        View praiseLayout;
        MyGridView imageGrid;
        TextView publishTime;
        TextView commentCount;
        TextView praiseCount;
        FlowLayout praiseHeads;
        NestedListView replyList;
        TextView showMore;
        ImageView commentButton;
        ImageView praiseButton;
        TextView emptyView;
    }
}
