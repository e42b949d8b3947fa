/*
 * Shows a left-docked, full-height dialog whose container takes five sixths of the screen width
 * and holds a UserCenterFragment. onCreateView configures the window, inflates the layout, then
 * calls bindViews before initSideLayout, because initSideLayout sizes the container that bindViews
 * looks up. Touching outside the dialog or the back-to-game view dismisses it, and dismissing
 * attaches the overlay to the activity again.
 */
package com.ixvilia.floatmenu;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixvilia.login.AccountStore;
import com.ixvilia.overlay.OverlayManager;
import com.ixvilia.widget.ApiConfig;

public class FloatSideDialog extends DialogFragment {
	private RelativeLayout contentContainer;
	private View rootView;
	private TextView backGameView;

	private FragmentTransaction pendingTransaction;

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The overlay is attached again before the dialog's own dismiss handling runs.
		OverlayManager.getInstance().attach(getActivity());
		super.onDismiss(dialog);
	}

	/**
	 * 初始化侧边栏布局
	 */
	private void initSideLayout() {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;
		/**
		 * 设置侧边栏布局为屏幕的5/6
		 */
		// The container takes 5/6 of the width, and the window wraps it. For example, 1080 px
		// gives 900 px. The same width is stored in ApiConfig.panelWidth.
		contentContainer.setLayoutParams(new LayoutParams(5 * screenW / 6, LayoutParams.MATCH_PARENT));
		ApiConfig.panelWidth = 5 * screenW / 6;
		pendingTransaction = getChildFragmentManager().beginTransaction();
		// The user center goes into the container by resource id; commit runs after the view has
		// been returned.
		pendingTransaction.replace(AccountStore.getResourceId("zz_fragment_container", "id", getActivity()), new UserCenterFragment());
		pendingTransaction.commit();
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		contentContainer = (RelativeLayout) rootView.findViewById(AccountStore.getResourceId("zz_fragment_container", "id", getActivity()));
		backGameView = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_back_game", "id", getActivity()));
		backGameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);

		Window window = getDialog().getWindow();
		// 左划出display
		window.setGravity(Gravity.LEFT);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rootView = inflater.inflate(AccountStore.getResourceId("zz_mydialogs_fragment", "layout", getActivity()), (ViewGroup) window.findViewById(android.R.id.content), false);

		/**
		 * 设置dialog背景透明
		 */
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The width wraps content, so the window follows the container width that initSideLayout
		// sets.
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		window.getDecorView().setPadding(0, 0, 0, 0);

		// initSideLayout uses contentContainer, which bindViews assigns, so this order is
		// required.
		bindViews();
		initSideLayout();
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
