/*
 * Shows the user's VIP page: a horizontal strip of level columns kept in step with a pager of
 * per-level privilege pages, a hint of how much more to recharge, a recharge button and a rebate
 * red-packet button. initData reads the user's level into currentItem and mCurrentVip.
 * initLayoutExtras fetches VIPInfo, then loadFanLiData and showVipProgress, which builds the
 * adapter and the strip. Strip taps and page swipes both end in onPageSelected, which scrolls the
 * strip with scrollToGrade and rebuilds it with refreshVipGrades. currentItem is shared by the
 * strip, the pager and mHandler, and a Timer posts to mHandler every 5 seconds to shake the rebate
 * button while a rebate is pending.
 */
package com.ixvilia.vip;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvilia.BaseHeadFragment;
import com.ixvilia.bean.set.FanLiVIP;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.bean.set.VIPInfo;
import com.ixvilia.bean.set.VIPListInfo;
import com.ixvilia.dialog.RedBagDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.order.WebPayFragment;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.ColumnHorizontalScrollView;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.DateUtils;
import com.ixvilia.widget.ImageUtils;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.ViewPagerForScrollView;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * VIP
 */
public class VipFragment extends BaseHeadFragment {

    /**
     * Container that refreshVipGrades clears and refills: child 0 and the last child are blank
     * spacers, and config entry i sits at child i + 1.
     */
    private LinearLayout mRadioGroup;
    /**
     * Column view most recently inflated by refreshVipGrades; each loop pass overwrites it.
     */
    private View mCurrentItemView;

    /**
     * 已充值总额
     */
    private int mTotalMoney = 0;
    /**
     * 当前vip等级
     */
    private int mCurrentVip = 9;
    /**
     * 为true时直接滚动到目标位置，不使用平滑滚动
     */
    private boolean mScrollDirectly = false;
    /**
     * 充值按钮
     */
    private Button mBtnRecharge;
    /**
     * vip等級
     */
    private TextView mTvVipGrade;
    /**
     * vip相差金额提示
     */
    private TextView mTvTips;
    /**
     * VIP特权页
     */
    private ViewPagerForScrollView vp;
    /**
     * VIP等级横向列表
     */
    private ColumnHorizontalScrollView mColumnHorizontal;
    /**
     * 当前显示的VIP等级
     */
    private int currentItem = 9;
    /**
     * ViewPager的adapter
     */
    private VipPagerAdapter mAdapter;
    /**
     * Panel width from ApiConfig; each column and spacer gets a third of it, so three slots show
     * at once.
     */
    private int width = 0;
    /**
     * Example: width 900 gives 300 per column. Scrolling to index 4 gives scrollX 1200, which
     * shows children 4 to 6 (levels 3, 4, 5), so level 4 lands in the middle slot thanks to the
     * leading spacer.
     */
    private int mItemWidth = 0;
    /**
     * 请求VIP信息实例
     */
    private VIPInfo vipInfo;
    /**
     * 第一次进入
     */
    private boolean isFirst = true;
    /**
     * 返利红包按钮
     */
    private ImageView mRechargeImage;
    /**
     * 返利信息
     */
    private FanLiVIP fanLiVIP = null;
    /**
     * 计时器
     */
    private Timer mTimer;
    /**
     * Task run by mTimer; kept so that stopRefreshTimer and startRefreshTimer deal with one timer
     * at a time.
     */
    private TimerTask mTimerTask;

    /**
     * 滚动等级列表到指定位置
     */
    private void scrollToGrade(int index) {
        // Pager position and index into user_vip_config. The code treats a level number as that
        // list index, so level n is expected at index n.
        currentItem = index;
        int scrollX = mItemWidth * index;
        // mScrollDirectly is a one-shot flag set by a strip tap. When set, the strip jumps straight to the
        // target and the flag is cleared. Page swipes leave it false, so those scroll smoothly.
        if (mScrollDirectly) {
            mColumnHorizontal.scrollTo(scrollX, 0);
            mScrollDirectly = false;
        } else {
            mColumnHorizontal.smoothScrollTo(scrollX, 0);
        }
    }

    /**
     * 抖动效果
     */
    private Animation createShakeAnimation(int cycles) {
        // Slides 10 px along the x axis. The CycleInterpolator repeats the slide `cycles` times
        // within the 1000 ms duration, which makes the shake.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        Interpolator interpolator = new CycleInterpolator(cycles);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * Created on the fragment's thread, so its messages run there even when sent from the Timer
     * thread or the helper thread. what 1 moves the pager to currentItem; what 2 shakes the rebate
     * button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    vp.setCurrentItem(currentItem);
                    break;
                case 2:
                    // The timer can still fire after loadFanLiData clears fanLiVIP; this check
                    // keeps the button from reappearing without a rebate.
                    if (fanLiVIP != null) {
                        mRechargeImage.setVisibility(View.INVISIBLE);
                        mRechargeImage.setVisibility(View.VISIBLE);
                        // Five back-and-forth slides within one second, then the next timer tick
                        // five seconds later repeats it.
                        mRechargeImage.setAnimation(createShakeAnimation(5));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Views of one strip column. refreshVipGrades makes one per column and stores it as that
     * column's tag.
     */
    class GradeViewHolder {
        /**
         * 选中的VIP等级文字
         */
        TextView selectGradeText;
        /**
         * 未选中的VIP等级文字
         */
        TextView unselectGradeText;
        /**
         * 当前vip标签
         */
        TextView selectVipText;
        /**
         * 非当前vip标签
         */
        TextView unselectVipText;
        /**
         * 当前vip图片
         */
        ImageView selectGradeImage;
        /**
         * 非当前vip图片
         */
        ImageView unselectGradeImage;
        /**
         * 布局
         */
        View selectLayout;
        View unselectLayout;
        /**
         * 下方显示累计充值金额
         */
        TextView rechargeMoneyText;
    }

    @Override
    protected void onContentReady(View rootView) {
        // Views are found through AccountStore.getResourceId by resource name rather than by
        // generated ids.
        vp = (ViewPagerForScrollView) rootView.findViewById(AccountStore.getResourceId("zz_vp", "id", getActivity()));
        mColumnHorizontal = (ColumnHorizontalScrollView) rootView.findViewById(AccountStore.getResourceId("zz_mColumnHorizontal", "id", getActivity()));
        mRadioGroup = (LinearLayout) rootView.findViewById(AccountStore.getResourceId("zz_mRadioGroup", "id", getActivity()));
        mBtnRecharge = (Button) rootView.findViewById(AccountStore.getResourceId("zz_btn_recharge", "id", getActivity()));
        mTvVipGrade = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_vip_grade", "id", getActivity()));
        mTvTips = (TextView) rootView.findViewById(AccountStore.getResourceId("zz_tv_tips", "id", getActivity()));
        // The rebate button is the header's right button from the base fragment.
        mRechargeImage = getRightButton();
    }

    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_vip_fragment", "layout", getActivity());
    }

    @Override
    protected void initData() {
        setTitle(CommonUtils.getStringByName(getActivity(), "zz_my_vip"));

        // The strip geometry depends on this width; it is read once, here, so refreshVipGrades
        // reuses the same column width.
        width = ApiConfig.panelWidth;
        mItemWidth = width / 3;
        // The level comes as a string; a non-numeric value throws NumberFormatException here. The
        // selected page and the user's own level start out equal.
        currentItem = Integer.valueOf(SetUpInfo.getInstance().getVip_level());
        mCurrentVip = currentItem;

        mTvVipGrade.setText("VIP" + SetUpInfo.getInstance().getVip_level());
    }

    @Override
    protected void initListeners() {
        // Fires for both swipes and strip taps that change the page. The strip is rebuilt so that
        // the selected-column styles follow the new page.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.logInfo("onTouchEvent", "pageview" + position);
                vp.setCurrentPage(position);
                vp.setCurrentItem(position);
                scrollToGrade(position);
                refreshVipGrades();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mColumnHorizontal.setOnEventTouch(new ColumnHorizontalScrollView.OnEventTouchListener() {
            @Override
            public void onColumnSelected(int columnPos) {
                // Set before either branch so the strip jumps instead of sliding. A different
                // column changes the page, which comes back through onPageSelected into
                // scrollToGrade.
                mScrollDirectly = true;
                // Tapping the column that is already selected raises no page change, so the strip
                // is scrolled here directly.
                if (currentItem == columnPos) {
                    scrollToGrade(columnPos);
                } else {
                    vp.setCurrentItem(columnPos);
                }
            }
        });

        // Opens the web payment page as a new fragment, with a payment type and a title in its
        // arguments.
        mBtnRecharge.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Fragment fragment = new WebPayFragment();
                Bundle b = new Bundle();
                b.putInt("payment", 3);
                b.putString("title", "V币充值");
                fragment.setArguments(b);
                addFragment(fragment);
            }
        });

        mRechargeImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // This is reached only while the button is visible, which is only while fanLiVIP
                // holds a pending rebate: loadFanLiData hides the button when it clears fanLiVIP.
                new RedBagDialog(getActivity(), fanLiVIP.getTopup_money(), fanLiVIP.getRebate_amount(), fanLiVIP.getId(), new RedBagDialog.RedBagListener() {
                    @Override
                    public void onOpened() {
                        // Reloads the rebates after the packet is opened, so an opened rebate
                        // drops out and the button hides if none is left.
                        loadFanLiData();
                    }
                }).show();
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
        // Nothing else on the page is built until this succeeds: on error no adapter is set and
        // the strip stays empty.
        RequestParams request = new RequestParams(ApiConfig.vipInfoUrl);
        HttpClient.requestWithLoading(HttpMethod.GET, getActivity(), request, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                vipInfo = JsonUtil.fromJson(result, VIPInfo.class);
                // Total recharged so far; refreshVipGrades shows it under the user's own level.
                mTotalMoney = vipInfo.getTotal_pay_money();
                loadFanLiData();
                showVipProgress();
            }

            @Override
            public void onError2(String e, int code) {

            }
        });
    }

    /**
     * 返利信息
     */
    private void loadFanLiData() {
        // Cleared before the request so that the timer handler stops shaking the button until a
        // pending rebate is found again; the button is hidden until then.
        fanLiVIP = null;
        mRechargeImage.setVisibility(View.INVISIBLE);
        // Asks for today's unclaimed (status 0) rebates, first page of up to 10.
        RequestParams paymentParams = new RequestParams(ApiConfig.rebateDayListUrl);
        paymentParams.addBodyParameter("page", "1");
        paymentParams.addBodyParameter("per_page", "10");
        paymentParams.addBodyParameter("all", "true");
        paymentParams.addBodyParameter("status", "0");
        String date = DateUtils.formatDate(new Date());
        paymentParams.addBodyParameter("topup_date", date);
        HttpClient.HttpCallback callback = new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                List<FanLiVIP> listData = JsonUtil.fromJsonArray(
                        result, FanLiVIP.class);
                // Picks the first entry dated today with status 0; an empty list leaves fanLiVIP
                // null and stops the timer.
                for (int j = 0; j < listData.size(); j++) {
                    if (listData.get(j).getTopup_date()
                            .equals(DateUtils.formatDate(new Date()))
                            && listData.get(j).getStatus() == 0) {
                        fanLiVIP = listData.get(j);
                        break;
                    }
                }
                //有红包
                if (fanLiVIP != null) {
                    // startRefreshTimer cancels the previous Timer before it makes a new one.
                    startRefreshTimer();
                } else {
                    mRechargeImage.setVisibility(View.INVISIBLE);
                    stopRefreshTimer();
                }
            }

            @Override
            public void onError2(String e, int code) {
            }
        };
        HttpClient.request(HttpMethod.GET, getActivity(), paymentParams, false, callback);
    }

    /**
     * 显示升级提示并刷新VIP列表
     */
    private void showVipProgress() {
        // A fresh adapter holds the same VIPInfo instance, so claims it records are seen here too.
        mAdapter = new VipPagerAdapter(getActivity(), vp, vipInfo);
        // Keeps every level page alive, since the limit equals the page count.
        vp.setOffscreenPageLimit(vipInfo.getUser_vip_config().size());

        // 已是最高等级时没有下一级
        if (currentItem + 1 < vipInfo.getUser_vip_config().size()) {
            // Example: next level needs 500 and 320 has been paid, so the tip reads 180 more for
            // VIP(currentItem + 1).
            int shortfall = vipInfo.getUser_vip_config().get(currentItem + 1).getReach_money() - vipInfo.getTotal_pay_money();
            mTvTips.setText("再充值" + shortfall + "元可成为VIP" + (currentItem + 1));
        }
        refreshVipGrades();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the next refreshVipGrades attach the adapter and move the pager to currentItem
        // again.
        isFirst = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page's views are gone; a new view loads the rebates and starts the timer again.
        stopRefreshTimer();
    }

    /**
     * Cancels any running timer first, so only one keeps shaking the button.
     */
    private void startRefreshTimer() {
        stopRefreshTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(2);
            }
        };
        // First tick right away, then every 5000 ms. The task only posts message 2, because the
        // view work has to run on the handler's thread.
        mTimer.schedule(mTimerTask, 0, 5000);
    }

    private void stopRefreshTimer() {
        if (mTimer != null) {
            // After cancel the Timer takes no more tasks, so startRefreshTimer always builds a new
            // one.
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * 刷新VIP列表数据
     */
    public void refreshVipGrades() {
        // Rebuilds every column on each call. Each column uses one of four looks, chosen by
        // whether it is the user's own level (avatar layouts plus total paid) and whether it is
        // the selected page.
        mRadioGroup.removeAllViews();

        GradeViewHolder holder = null;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 添加一个空view,用于定位到中间
        View pre = new View(getActivity());
        pre.setLayoutParams(params);
        mRadioGroup.addView(pre, 0, params);

        // Number of levels; it also fixes where the trailing spacer goes.
        int size = vipInfo.getUser_vip_config().size();
        for (int i = 0; i < size; i++) {
            holder = new GradeViewHolder();
            final int position = i;
            final VIPListInfo data = vipInfo.getUser_vip_config().get(position);

            mCurrentItemView = View.inflate(getActivity(), AccountStore.getResourceId("zz_adapter_vip_grade", "layout", getActivity()), null);
            holder.selectLayout = mCurrentItemView.findViewById(AccountStore.getResourceId("zz_rl_select_grade", "id", getActivity()));
            holder.unselectLayout = mCurrentItemView.findViewById(AccountStore.getResourceId("zz_rl_unselect_grade", "id", getActivity()));
            holder.selectGradeImage = (ImageView) mCurrentItemView.findViewById(AccountStore.getResourceId("zz_img_vip_grade_select", "id", getActivity()));
            holder.unselectGradeImage = (ImageView) mCurrentItemView.findViewById(AccountStore.getResourceId("zz_img_vip_grade_unselect", "id", getActivity()));
            holder.selectGradeText = (TextView) mCurrentItemView.findViewById(AccountStore.getResourceId("zz_tv_vip_grade_select", "id", getActivity()));
            holder.unselectGradeText = (TextView) mCurrentItemView.findViewById(AccountStore.getResourceId("zz_tv_vip_grade_unselect", "id", getActivity()));
            holder.selectVipText = (TextView) mCurrentItemView.findViewById(AccountStore.getResourceId("zz_tv_vip_select", "id", getActivity()));
            holder.unselectVipText = (TextView) mCurrentItemView.findViewById(AccountStore.getResourceId("zz_tv_vip_unselect", "id", getActivity()));
            holder.rechargeMoneyText = (TextView) mCurrentItemView.findViewById(AccountStore.getResourceId("zz_tv_recharge_money", "id", getActivity()));
            mCurrentItemView.setTag(holder);

            holder.selectLayout.setVisibility(View.GONE);
            holder.unselectLayout.setVisibility(View.GONE);
            holder.selectVipText.setVisibility(View.GONE);
            holder.unselectVipText.setVisibility(View.GONE);

            ImageUtils.bindCircularImage(holder.selectGradeImage, SetUpInfo.getInstance().getFace(), true);
            ImageUtils.bindCircularImage(holder.unselectGradeImage, SetUpInfo.getInstance().getFace(), true);

            // Index 0 gets no amount line; every other column shows one.
            if (i == 0) {
                holder.rechargeMoneyText.setVisibility(View.GONE);
            } else {
                holder.rechargeMoneyText.setVisibility(View.VISIBLE);
            }

            // Only the user's own level shows the avatar layouts and the total paid; other levels
            // show just a label and the amount they require.
            if (mCurrentVip == data.getVip_level()) {
                holder.rechargeMoneyText.setText("已累计充值：" + mTotalMoney);
                if (currentItem == position) {
                    holder.selectLayout.setVisibility(View.VISIBLE);
                    holder.selectGradeText.setText("VIP" + data.getVip_level());
                } else {
                    holder.unselectLayout.setVisibility(View.VISIBLE);
                    holder.unselectGradeText.setText("VIP" + data.getVip_level());
                }
            } else {
                holder.rechargeMoneyText.setText("累充：" + data.getReach_money());
                if (currentItem == position) {
                    holder.selectVipText.setVisibility(View.VISIBLE);
                    holder.selectVipText.setText("VIP" + data.getVip_level());
                } else {
                    holder.unselectVipText.setVisibility(View.VISIBLE);
                    holder.unselectVipText.setText("VIP" + data.getVip_level());
                }
            }

            // The selected column's amount uses the zz_write color at 11dip; the others use
            // zz_auth_edit at 10dip.
            if (position == currentItem) {
                holder.rechargeMoneyText.setTextColor(getResources().getColor(AccountStore.getResourceId("zz_write", "color", getActivity())));
                holder.rechargeMoneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            } else {
                holder.rechargeMoneyText.setTextColor(getResources().getColor(AccountStore.getResourceId("zz_auth_edit", "color", getActivity())));
                holder.rechargeMoneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }

            mCurrentItemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Goes through onPageSelected, which scrolls and rebuilds the strip;
                    // mScrollDirectly stays false, so the scroll is smooth.
                    vp.setCurrentItem(position);
                }
            });

            /**
             * 添加到LinearLayout
             */
            mRadioGroup.addView(mCurrentItemView, position + 1, params);
        }
        //添加一个空view,用于定位到中间
        View next = new View(getActivity());
        // The trailing spacer lets the last level scroll into the middle slot.
        next.setLayoutParams(params);
        mRadioGroup.addView(next, size + 1, params);

        mColumnHorizontal.bindContentView(getActivity(), width, mRadioGroup);
        // Only the first build after creation or after onPause attaches the adapter; later
        // rebuilds leave the pager's pages alone.
        if (isFirst == true) {
            isFirst = false;
            vp.setAdapter(mAdapter);
            vp.setCurrentPage(currentItem);

            // The message is handled only after this method returns, so setCurrentItem runs once
            // the adapter and strip are in place.
            new Thread() {
                public void run() {
                    mHandler.sendEmptyMessage(1);
                }
            }.start();
        }
    }
}
