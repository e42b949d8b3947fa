/*
 * Shows a left-docked dialog four fifths of the screen wide, with a user header, four fixed menu
 * entries and a server-driven list. Each selection swaps the child fragment shown in one
 * container. onCreateView builds every child fragment, commits the settings page as the default,
 * inflates the layout, wires the listeners and starts a slide-in animation. The list is filled by
 * initMenu, either at once or after gift info loads. Clicks go through updateMenuSelection for
 * highlighting and through showFragment or openWebPage for content, which share selectedIndex and
 * containerId. Dismissing attaches the overlay to the host activity again.
 */
package com.ixvilia.floatmenu;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmezo.utils.SystemUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixvilia.account.SetUpFragment;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.Tips;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.community.CommunityFragment;
import com.ixvilia.core.PayFlow;
import com.ixvilia.gift.GiftFragment;
import com.ixvilia.login.AccountStore;
import com.ixvilia.moregame.MoreGameFragment;
import com.ixvilia.notice.NoticeFragment;
import com.ixvilia.svip.SvipFragment;
import com.ixvilia.support.ServiceFragment;
import com.ixvilia.support.WebFragment;
import com.ixvilia.overlay.OverlayManager;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;
import com.ixvilia.widget.NestedListView;
import com.ixvilia.widget.SdkRequests;
import com.ixvilia.widget.Task;

public class FloatMenuDialog extends DialogFragment {
	private View rootView;
	private ImageView headImage;
	private ImageView vipGradeImage;
	private TextView nameText;
	private TextView coinText;
	private NestedListView menuList;
	private RelativeLayout contentContainer;
	private View settingItem;
	private View giftItem;
	private View consultingItem;
	private View kefuItem;
	private View backGameView;
	private View giftTip;
	private View consultingTip;
	private View settingTip;
	private SetUpFragment settingFragment;
	private ServiceFragment kefuFragment;
	private GiftFragment giftFragment;
	private NoticeFragment noticeFragment;
	private SvipFragment svipFragment;
	private MoreGameFragment moreGameFragment;
	private CommunityFragment communityFragment;
	WebFragment webFragment;
	private PopMenuLauncher.PopMenuAdapter menuAdapter;
	private FragmentTransaction pendingTransaction;
	/**
	 * Resource id of the fragment container, resolved by name in onCreateView; showFragment and
	 * openWebPage both need it set first.
	 */
	private int containerId;
	/**
	 * Runs on the thread that built the fragment, so reading the container's measured width here
	 * happens after the worker thread in onCreateView posts message 1 through the laid-out
	 * container. The width is stored in ApiConfig.panelWidth.
	 */
	private Handler uiHandler  = new Handler() {
		public void handleMessage(Message message) {
			ApiConfig.panelWidth = contentContainer.getMeasuredWidth();
		};
	};

	/**
	 * -1 means one of the four fixed entries was clicked; otherwise it holds the clicked list
	 * position. updateMenuSelection highlights a fixed entry only while it is -1.
	 */
	public int selectedIndex = -1;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The overlay is attached again before the dialog's own dismiss handling runs.
		OverlayManager.getInstance().attach(getActivity());
		super.onDismiss(dialog);
	}

	/**
	 * Creates a fresh adapter for the list and sets the gift and setting badges from the Tips
	 * flags. It touches the tip views, so it must run after onCreateView has bound them, including
	 * when it runs later from the loadGiftInfo callback.
	 */
	private void initMenu() {
		menuAdapter = new PopMenuLauncher.PopMenuAdapter();
		menuList.setAdapter(menuAdapter);
		
		if (Tips.getInstance().isGiftTip()) {
			giftTip.setVisibility(View.VISIBLE);
		} else {
			giftTip.setVisibility(View.GONE);
		}
		if (Tips.getInstance().isVipTip()) {
			settingTip.setVisibility(View.VISIBLE);
		} else {
			settingTip.setVisibility(View.GONE);
		}
		
		//暂没有新闻资讯消息提示
		consultingTip.setVisibility(View.GONE);
	}

	/**
	 * Replaces whatever the container holds without adding this transaction to the back stack. If
	 * an entry exists, such as a web page pushed by openWebPage, it is popped so back does not
	 * return to it.
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerId, fragment);
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}
		ft.commit();
	}

	/**
	 * 刷新左侧菜单的选中状态，先重置所有菜单项的背景，未选中列表项时高亮当前项
	 * 
	 * @param item 被点击的菜单项
	 */
	private void updateMenuSelection(View item) {

		consultingItem.setBackgroundResource(AccountStore.getResourceId("zz_auth_edit","drawable", getActivity()));

		giftItem.setBackgroundResource(AccountStore.getResourceId("zz_auth_edit","drawable", getActivity()));
		kefuItem.setBackgroundResource(AccountStore.getResourceId("zz_auth_edit","drawable", getActivity()));
		settingItem.setBackgroundResource(AccountStore.getResourceId("zz_auth_edit","drawable", getActivity()));
		// For a list click selectedIndex holds the position, so no fixed entry is highlighted and
		// the view passed in keeps its current background.
		if (selectedIndex == -1) {
			item.setBackgroundResource(AccountStore.getResourceId("zz_xuanfu_xuanzhong", "drawable", getActivity()));
		}
		// The adapter is notified so the list rows are redrawn after the selection moves.
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the image into the circular head view and shows the nickname, or the login name when
	 * the nickname is empty. It picks the VIP badge by level, so level 2 resolves zz_vip2_03 in
	 * mipmap, and shows the coin value. Any exception, such as a missing resource, is printed, and
	 * the fields after the failing step stay unchanged.
	 */
	public void refreshUserInfo(final String faceUrl) {
		try {
			ImageUtils.bindCircularImage(headImage, faceUrl, true);
			if ( !CommonUtils.isEmpty( SetUpInfo.getInstance().getNick_name() )) {
				nameText.setText( SetUpInfo.getInstance().getNick_name() );
			} else {
				nameText.setText( SetUpInfo.getInstance().getLogin_name() );
			}
			vipGradeImage.setImageResource(AccountStore.getResourceId("zz_vip" + SetUpInfo.getInstance().getVip_level() + "_03","mipmap",getActivity()));
			coinText.setText( SetUpInfo.getInstance().getCoin() );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pushes a new WebFragment with url and title arguments into the container. Unlike
	 * showFragment, it records the transaction under backStackName, after popping any existing
	 * entry.
	 */
	public void openWebPage(final String url, String title, String backStackName) {
		webFragment = new WebFragment();
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("title", title);
		webFragment.setArguments(args);
		ft.replace(containerId, webFragment);
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		}
		ft.addToBackStack(backStackName);
		ft.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// 初始化默认fragment
		pendingTransaction = getChildFragmentManager().beginTransaction();
		settingFragment = new SetUpFragment();
		kefuFragment = new ServiceFragment();
		giftFragment = new GiftFragment();
		noticeFragment = new NoticeFragment();
		svipFragment = new SvipFragment();
		moreGameFragment = new MoreGameFragment();
		communityFragment = new CommunityFragment();

		containerId = AccountStore.getResourceId("zz_fragment_container", "id", getActivity());

		pendingTransaction.replace(containerId, settingFragment);

		pendingTransaction.commit();

		// The title feature has to be requested before the dialog content is set, which is why
		// this happens here and not later.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getDialog().getWindow();

		// 左划出display
		window.setGravity(Gravity.LEFT);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rootView = inflater.inflate(AccountStore.getResourceId("zz_layout_pop_menu", "layout", getActivity()), (ViewGroup) window.findViewById(android.R.id.content), false);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Four fifths of the screen width at full height; for example, a 1080 px screen gives 864
		// px.
		window.setLayout(screenW * 4 / 5, LayoutParams.MATCH_PARENT);
		// 消除边距
		window.getDecorView().setPadding(0, 0, 0, 0);

		rootView.setBackgroundColor(Color.TRANSPARENT);

		settingItem = rootView.findViewById(AccountStore.getResourceId("zz_ll_setting", "id", getActivity()));
		giftItem = rootView.findViewById(AccountStore.getResourceId("zz_ll_gift_bag", "id", getActivity()));
		consultingItem = rootView.findViewById(AccountStore.getResourceId("zz_ll_consulting", "id", getActivity()));
		kefuItem = rootView.findViewById(AccountStore.getResourceId("zz_ll_kefu", "id", getActivity()));
		backGameView = rootView.findViewById(AccountStore.getResourceId("zz_tv_back_game", "id", getActivity()));
		// The settings entry starts highlighted to match the settings page committed above.
		settingItem.setBackgroundResource(AccountStore.getResourceId("zz_xuanfu_xuanzhong","drawable", getActivity()));

		headImage = (ImageView) rootView.findViewById(AccountStore.getResourceId("zz_img_head", "id", getActivity()));
		vipGradeImage = (ImageView) rootView.findViewById(AccountStore.getResourceId("zz_img_vip_grade", "id", getActivity()));
		nameText = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_name", "id", getActivity()));
		coinText = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_coin", "id", getActivity()));
		menuList = (NestedListView) rootView.findViewById(AccountStore.getResourceId("zz_lv_pop_menu", "id", getActivity()));
		giftTip = rootView.findViewById(AccountStore.getResourceId("zz_img_gift_tip", "id", getActivity()));
		consultingTip = rootView.findViewById(AccountStore.getResourceId("zz_img_consulting_tip", "id", getActivity()));
		settingTip = rootView.findViewById(AccountStore.getResourceId("zz_img_setting_tip", "id", getActivity()));
		
		// The list is filled at once when LeftDialogInfo already holds at least three entries and
		// use-left is on. Otherwise initMenu runs from the loadGiftInfo callback.
		if (LeftDialogInfo.getInstance().size()>=3 && LeftDialogInfo.isUseLeft()) {
			initMenu();
		} else {
			SdkRequests.loadGiftInfo(getActivity(), new Task() {
				
				@Override
				public void execute() {
					initMenu();
				}
			});
		}

		// uiHandler and the posted runnable below both read this view.
		contentContainer = (RelativeLayout) rootView.findViewById(containerId);

		// Fills the header from SetUpInfo, using a fixed default face image.
		refreshUserInfo("http://files.sdkhost.example/files/other/37e973faddd811eaab1a525400ae7b54.png");

		backGameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Each fixed entry clears selectedIndex before updating the highlight so that its own
		// background is set, then shows its prebuilt fragment. The gift and notice entries also
		// report an event.
		settingItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = -1;
				updateMenuSelection(settingItem);
				showFragment(settingFragment);
			}
		});

		giftItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedIndex = -1;
				updateMenuSelection(giftItem);
				showFragment(giftFragment);
				PayFlow.reportEvent(getActivity(), "__giftOpen__");
			}
		});

		consultingItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = -1;
				updateMenuSelection(consultingItem);
				showFragment(noticeFragment);
				PayFlow.reportEvent(getActivity(), "__noticeOpen__");
			}
		});

		kefuItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = -1;
				updateMenuSelection(kefuItem);
				showFragment(kefuFragment);
			}
		});

		
		menuList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				
				// The last three list positions are fixed pages and the rest are web links. With
				// five entries, position 2 opens community, 3 opens SVIP, 4 opens more games, and
				// 0 or 1 open a web page.
				if (position == LeftDialogInfo.getInstance().size() - 3) {
					showFragment(communityFragment);
					PayFlow.reportEvent(getActivity(), "__shequOpen__");
				} else if (selectedIndex == LeftDialogInfo.getInstance().size() - 2) {
					showFragment(svipFragment);
				} else if (selectedIndex == LeftDialogInfo.getInstance().size() - 1) {
					showFragment(moreGameFragment);
					PayFlow.reportEvent(getActivity(), "__moreGameOpen__");
				} else {
					//保存点击左侧栏时 是否是第一次点击
					SystemUtil.setSharedBoolean(ApiConfig.leftMenuKey + LeftDialogInfo.getInstance().get(position).getId(), false);
					
					String webUrl = LeftDialogInfo.getInstance().get(position).getUrl();
					// isSDK=true is joined with & when the URL already has a query: a?b=1 becomes
					// a?b=1&isSDK=true, and a becomes a?isSDK=true.
					openWebPage(webUrl + (webUrl.contains("?") ? "&" : "?") + "isSDK=true", "", "");
				}
				// With selectedIndex set to the position, this only clears the fixed entries'
				// highlight and refreshes the adapter.
				updateMenuSelection(menuList);
			}
		});

		
		// Slides the root in from one parent width to the left over 100 ms, without holding the
		// end state.
		TranslateAnimation animin = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		animin.setDuration(100L);
		animin.setFillAfter(false);
		rootView.startAnimation(animin);
		
		// The message is posted through the container, so the width is read once the container
		// has been laid out.
		new Thread(){
			public void run() {
				contentContainer.post(new Runnable() {
					public void run() {
						uiHandler.sendEmptyMessage(1);
					}
				});
			};
		}.start();
		
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The float page ends on pause and starts on resume, so each onPageStart is paired with an
		// onPageEnd.
		MobclickAgent.onPageEnd("float");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("float");
	}
}
