/*
 * Shows one community post in full: its author, text, images, praise avatars and replies, and lets
 * the user praise it, reply, delete replies or delete the post. The post arrives as JSON in the
 * "community" argument and is parsed in initData, so every later step depends on that having run
 * first. The praise and reply handlers change the post's own reply and praise lists in place, then
 * refresh the adapters, avatar layout and count labels from those lists. Each action hands a
 * ResultCallback to CommunityHelper, and the screen is updated only when that callback fires.
 */
package com.ixvilia.community;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.bean.community.Community;
import com.ixvilia.bean.community.DianZan;
import com.ixvilia.bean.community.Pinglun;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;
import com.ixvilia.widget.MyGridView;
import com.ixvilia.widget.NestedListView;

import java.util.ArrayList;
import java.util.List;

public class CommunityDetailFragment extends BaseHeadFragment {

	private Community community;
	private MyGridView imageGrid;
	private ImageView headImage, commentButton, praiseButton, gradeIcon, devoteIcon;
	private TextView nickText, contentText, timeText, replyCountText, praiseCountText, deleteText, showMoreText;
	private FlowLayout praiseHeadLayout;
	private NestedListView replyList;
	private ReplyAdapter replyAdapter;
	private CommunityGridAdapter imageAdapter;
	private List<String> faceUrls;
	/**
	 * Read once when the fragment is created; the praise-icon check in initLayoutExtras compares
	 * praiser ids against this value.
	 */
	private String currentUserId = ApiConfig.userId;
	@Override
	protected void onContentReady(View contentView) {
		headImage = (ImageView) contentView.findViewById(AccountStore.getResourceId("zz_img_head", "id", getActivity()));
		nickText = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_nick", "id", getActivity()));
		contentText = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_community_content", "id", getActivity()));
		imageGrid = (MyGridView) contentView.findViewById(AccountStore.getResourceId("zz_gv_community_img", "id", getActivity()));
		timeText = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_publish_time", "id", getActivity()));
		replyCountText = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_pinglun_num", "id", getActivity()));
		praiseCountText = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_dianzan_num", "id", getActivity()));
		praiseHeadLayout = (FlowLayout) contentView.findViewById(AccountStore.getResourceId("zz_fl_dianzan_head", "id", getActivity()));
		replyList = (NestedListView) contentView.findViewById(AccountStore.getResourceId("zz_lv_pinglun", "id", getActivity()));
		showMoreText = (TextView) contentView.findViewById(AccountStore.getResourceId("zz_tv_show_more", "id", getActivity()));
		commentButton = (ImageView) contentView.findViewById(AccountStore.getResourceId("zz_img_pinglun", "id", getActivity()));
		praiseButton = (ImageView) contentView.findViewById(AccountStore.getResourceId("zz_img_dianzan", "id", getActivity()));
		gradeIcon = (ImageView) contentView.findViewById(AccountStore.getResourceId("zz_img_community_grade", "id", getActivity()));
		devoteIcon = (ImageView) contentView.findViewById(AccountStore.getResourceId("zz_img_community_devote", "id", getActivity()));
	}

	@Override
	protected void initData() {
		showMoreText.setVisibility(View.GONE);
		// A missing or non-JSON "community" argument leaves every later step without a post to
		// read.
		community = JsonUtil.fromJson(getArguments().getString("community"), Community.class);
		// The view returned by setSwitchText, labelled with the zz_delete string, serves as the
		// delete-post control; initListeners attaches its click handler, so it must exist first.
		deleteText = setSwitchText(CommonUtils.getStringByName(getActivity(), "zz_delete"));
		// The delete action shows only when the post's user_id equals ApiConfig.userId, which
		// this class also holds in currentUserId.
		deleteText.setVisibility(ApiConfig.userId.equals(community.getUser_id()) ? View.VISIBLE : View.GONE);
		
		setTitle(CommonUtils.getStringByName(getActivity(), "zz_community_detail"));
	}

	@Override
	protected void initListeners() {
		praiseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				praise();
			}
		});
		
		commentButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing null makes the reply dialog target the post itself rather than an
				// existing reply.
				replyTo(null);
			}
		});
		
		replyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is used directly as an index into community.getReply(), the
				// list handed to the ReplyAdapter, so rows and entries stay aligned.
				replyTo(community.getReply().get(position));
			}
		});
		replyList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteReply(community.getReply().get(position));
				// Returning true consumes the long press, so the same touch does not also fire the
				// item click that opens the reply dialog.
				return true;
			}
		});
		imageGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When ApiConfig.gameId equals "1080", tapping an image does nothing; otherwise a
				// BigImageDialog opens over the whole image list, starting at the tapped position.
				if (!ApiConfig.gameId.equals("1080")) {
					new BigImageDialog(getActivity(), community.getImgs(), position);
				}
			}
		});
		deleteText.setOnClickListener(new SafeClickListener() {
			public void onSafeClick(View v) {
				CommunityHelper.confirmDeleteCommunity(getActivity(), community, new CommunityHelper.ResultCallback() {

						@Override
						public void onResult(String result) {
							// Once the post has been deleted, its detail screen is left through
							// goBack.
							goBack();
						}
					});
			}
		});

	}

	@Override
	protected void initLayoutExtras() {
		ImageUtils.bindCircularImage(headImage, community.getUser_face_url(), true);
		// An empty nickname falls back to showing the raw user id.
		nickText.setText(CommonUtils.isEmpty(community.getNick_name()) ? community.getUser_id() : community.getNick_name());
		contentText.setText(community.getContent());
		timeText.setText(community.getCreate_time());
		// Both counts are list sizes, so a post with no replies and no praises shows "0" and "0".
		replyCountText.setText(community.getReply().size() + "");
		praiseCountText.setText(community.getPraise_user().size() + "");
		CommunityHelper.setGradeIcon(getActivity(), community.getDynamic_title(), gradeIcon);
		CommunityHelper.setDevoteIcon(getActivity(), community.getDynamic_contribute(), devoteIcon);

		praiseHeadLayout.setSpWidth(-10);
		faceUrls = new ArrayList<String>();
		// The icon is reset to unselected first and switched to selected only if some praiser's
		// user id equals currentUserId, so it reflects whether the current user has praised.
		praiseButton.setImageResource(AccountStore.getResourceId("zz_dianzan_unselect", "mipmap", getActivity()));
		for (DianZan dianZan : community.getPraise_user()) {
			// faceUrls holds the praisers' avatar URLs in the same order as praise_user; praise()
			// inserts into and removes from both lists together.
			faceUrls.add(dianZan.getUser_face_url());
			if (dianZan.getUser_id().equals(currentUserId)) {
				praiseButton.setImageResource(AccountStore.getResourceId("zz_dianzan_select", "mipmap", getActivity()));
			}
		}
		praiseHeadLayout.setAllUrls(faceUrls);

		// replyTo and deleteReply change community.getReply(), the list passed here, and then call
		// notifyDataSetChanged.
		replyAdapter = new ReplyAdapter(getActivity(), community.getReply());
		replyList.setAdapter(replyAdapter);
		imageAdapter = new CommunityGridAdapter(getActivity(), community.getImgs());
		imageGrid.setAdapter(imageAdapter);
	}
	
	/**
	 * Runs after a long press on any reply; once the confirmation succeeds, the reply is removed
	 * by object equality and the count is recomputed from the list size.
	 */
	private void deleteReply(final Pinglun reply) {
		CommunityHelper.confirmDeleteReply(getActivity(), reply, new CommunityHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				community.getReply().remove(reply);
				replyAdapter.notifyDataSetChanged();
				replyCountText.setText(community.getReply().size() + "");
			}
		});
	}
	
	/**
	 * pinglun is null when commenting on the post, or the tapped reply otherwise. The callback's
	 * result is parsed as the new Pinglun and appended to the end of the reply list.
	 */
	private void replyTo(Pinglun pinglun) {
		CommunityHelper.showReplyDialog(getActivity(), pinglun, community.getId(), new CommunityHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				Pinglun newReply = JsonUtil.fromJson(result, Pinglun.class);
				community.getReply().add(newReply);
				replyAdapter.notifyDataSetChanged();
				replyCountText.setText(community.getReply().size() + "");
			}
		});
	}
	
	private void praise() {
		// Whatever findMyPraise returns for the current praise list is sent along, and is the
		// entry removed when the result comes back empty.
		final DianZan dianZan = CommunityHelper.findMyPraise(community.getPraise_user());
		CommunityHelper.sendPraise(getActivity(), dianZan, community.getId(), new CommunityHelper.ResultCallback() {
			@Override
			public void onResult(String result) {
				// An empty result means the praise was withdrawn: the entry is dropped, and so is
				// the first avatar URL equal to its face URL. A non-empty result is the new
				// DianZan, which goes to the front of both lists.
				if (CommonUtils.isEmpty(result)) {
					community.getPraise_user().remove(dianZan);
					faceUrls.remove(dianZan.getUser_face_url());
					praiseButton.setImageResource(AccountStore.getResourceId("zz_dianzan_unselect", "mipmap", getActivity()));
				} else {
					DianZan praise = JsonUtil.fromJson(result, DianZan.class);
					community.getPraise_user().add(0, praise);
					faceUrls.add(0, praise.getUser_face_url());
					praiseButton.setImageResource(AccountStore.getResourceId("zz_dianzan_select", "mipmap", getActivity()));
				}
				praiseHeadLayout.setAllUrls(faceUrls);
				// The count comes from faceUrls, which is kept in step with praise_user.
				praiseCountText.setText(faceUrls.size() + "");
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return AccountStore.getResourceId("zz_community_detail_fragment", "layout", getActivity());
	}

}
