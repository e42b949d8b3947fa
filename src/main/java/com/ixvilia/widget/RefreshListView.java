/*
 * A ListView that tracks pull distance itself in onTouchEvent and drives two wrapped status rows,
 * a header for refresh and a footer for load-more, by changing their heights. The refreshing,
 * loadingMore and doMoreWhenBottom flags decide what each gesture or scroll may start and what the
 * footer says, and an adapter observer recomputes the footer whenever the data changes. Both
 * listener styles are turned into OnRefreshListener, and a listener returning true ends its
 * operation at once.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.login.AccountStore;

/**
 * 下拉刷新、上拉加载更多的列表（社区、资讯公告页使用）。
 * 列表顶部有且只有一个头部视图（调用方的条目位置需减1），底部一个加载更多视图。
 * 在顶部下拉超过阈值后松手：头部显示“正在刷新...”并回调 listener(this, true)；
 * 允许加载更多（{@link #setDoMoreWhenBottom(boolean)} 为true）时滚动到底部：底部显示“正在加载...”
 * 并回调 listener(this, false)。回调返回true表示操作已完成，否则由调用方调用
 * {@link #onRefreshComplete()} / {@link #onLoadMoreComplete()}（{@link #onMoreComplete()}）结束。
 */
public class RefreshListView extends ListView {

    /** 社区页使用的回调 **/
    public interface RefreshListener {
        /**
         * Same contract as OnRefreshListener; the setters wrap it so the list stores only one
         * listener type.
         */
        boolean onLoad(RefreshListView lv, boolean isRefresh);
    }

    /** 资讯公告页使用的回调 **/
    public interface OnRefreshListener {
        boolean onRefreshOrMore(RefreshListView lv, boolean isRefresh);
    }

    private TextView headerView;
    private TextView footerView;
    private OnRefreshListener refreshListener;
    private OnRefreshListener moreListener;
    /** 滚动到底部时是否加载更多 **/
    private boolean doMoreWhenBottom;
    private boolean refreshing;
    private boolean loadingMore;
    /** 是否正在下拉 **/
    private boolean pulling;
    /**
     * -1 means no start point is recorded for the current gesture.
     */
    private float downY = -1;
    /**
     * Pull distance needed to trigger a refresh; while dragging, the header is capped at twice
     * this height.
     */
    private final int threshold;
    private final int rowHeight;
    private ListAdapter dataAdapter;
    /**
     * Keeps the footer in step with the data, hiding it while the adapter is empty.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFooter();
        }

        @Override
        public void onInvalidated() {
            updateFooter();
        }
    };

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = CommonUtils.dpToPx(context, 60);
        rowHeight = CommonUtils.dpToPx(context, 44);
        headerView = addStatusView(context, true);
        footerView = addStatusView(context, false);
        // The header starts collapsed; no adapter is set yet, so updateFooter hides the footer
        // too.
        setHeaderHeight(0);
        updateFooter();
        // Set through super; a later setOnScrollListener call on this view would replace it and
        // stop automatic load-more.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The visible range includes the footer row, and this fires on every scroll
                // callback while at the bottom, so startLoadMore repeats the checks before acting.
                if (first + visible >= total && doMoreWhenBottom && !loadingMore) {
                    // 滚动回调可能发生在布局过程中，推迟到布局之后再开始加载
                    post(new Runnable() {
                        @Override
                        public void run() {
                            startLoadMore();
                        }
                    });
                }
            }
        });
    }

    /**
     * 状态文字视图，外包一层LinearLayout再加入列表：ListView不按0高度测量其直接子视图，
     * 包一层后内部视图隐藏（GONE）时整行高度为0。
     */
    private TextView addStatusView(Context context, boolean header) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(getResources().getColor(
                AccountStore.getResourceId("zz_huise", "color", context)));
        LinearLayout row = new LinearLayout(context);
        // The inner view, not the row, carries the height that setRowHeight changes.
        row.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        // 头部和底部不可点击，条目点击回调只对应数据行
        if (header) {
            // Added in the constructor, before any setAdapter call, so ListView wraps the adapter
            // with these rows already in place.
            addHeaderView(row, null, false);
        } else {
            addFooterView(row, null, false);
        }
        return view;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = wrap(listener);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnMoreListener(RefreshListener listener) {
        moreListener = wrap(listener);
    }

    public void setOnMoreListener(OnRefreshListener listener) {
        moreListener = listener;
    }

    private static OnRefreshListener wrap(final RefreshListener listener) {
        if (listener == null) {
            return null;
        }
        return new OnRefreshListener() {
            @Override
            public boolean onRefreshOrMore(RefreshListView lv, boolean isRefresh) {
                return listener.onLoad(lv, isRefresh);
            }
        };
    }

    /** 设置滚动到底部时是否自动加载更多（false 表示已无更多数据） **/
    public void setDoMoreWhenBottom(boolean doMore) {
        doMoreWhenBottom = doMore;
        updateFooter();
    }

    public boolean canLoadMore() {
        return doMoreWhenBottom;
    }

    public boolean isNoMoreData() {
        return !doMoreWhenBottom;
    }

    /** 结束下拉刷新；刷新重新加载了整个列表，未结束的加载更多也一并结束 **/
    public void onRefreshComplete() {
        refreshing = false;
        loadingMore = false;
        setHeaderHeight(0);
        updateFooter();
    }

    /** 结束加载更多 **/
    public void onLoadMoreComplete() {
        loadingMore = false;
        updateFooter();
    }

    /** 同 {@link #onLoadMoreComplete()} **/
    public void onMoreComplete() {
        onLoadMoreComplete();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the observer from the previous adapter so its changes no longer touch the
        // footer.
        if (dataAdapter != null) {
            dataAdapter.unregisterDataSetObserver(dataObserver);
        }
        dataAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    private int dataCount() {
        // Counts data rows only, from the raw adapter, so the header and footer are excluded.
        return dataAdapter == null ? 0 : dataAdapter.getCount();
    }

    /**
     * getCount includes the header and footer, so the bottom check below needs the footer row
     * itself to be visible.
     */
    private void startLoadMore() {
        // 推迟期间数据可能已变化（如首页数据刚到），仍停在底部才加载
        if (!doMoreWhenBottom || loadingMore || refreshing || moreListener == null || dataCount() == 0
                || getLastVisiblePosition() < getCount() - 1) {
            return;
        }
        loadingMore = true;
        updateFooter();
        // true means the load finished synchronously, so the footer is reset at once.
        if (moreListener.onRefreshOrMore(this, false)) {
            onLoadMoreComplete();
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(rowHeight);
        headerView.setText("正在刷新...");
        // With no listener the refresh finishes at once and the header collapses again.
        if (refreshListener == null || refreshListener.onRefreshOrMore(this, true)) {
            onRefreshComplete();
        }
    }

    private void setHeaderHeight(int height) {
        setRowHeight(headerView, height);
    }

    private void updateFooter() {
        if (footerView == null) {
            return;
        }
        setRowHeight(footerView, dataCount() == 0 ? 0 : rowHeight);
        // The loading text takes priority, then whether more data is allowed.
        footerView.setText(loadingMore ? "正在加载..." : doMoreWhenBottom ? "上拉加载更多" : "没有更多了");
    }

    private static void setRowHeight(TextView view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int visibility = height > 0 ? VISIBLE : GONE;
        // Changes layout only on a real change, because this runs on every move event during a
        // pull.
        if (lp.height != height || view.getVisibility() != visibility) {
            lp.height = Math.max(height, 0);
            view.setLayoutParams(lp);
            view.setVisibility(visibility);
        }
    }

    /** 列表位于最顶部（头部视图可见且未被滚出） **/
    private boolean atTop() {
        // An empty list counts as at the top; otherwise the first child must not be scrolled above
        // the top padding.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture that starts away from the top, or during a refresh, records no start
                // point.
                downY = atTop() && !refreshing ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) {
                    break;
                }
                if (downY < 0) {
                    // 滚动中回到顶部时从此处开始计算下拉距离
                    if (atTop()) {
                        downY = ev.getY();
                    }
                    break;
                }
                // Finger travel is halved: with a threshold of 120 px (60 dp at density 2), 300 px
                // of travel gives dy 150, so the release text shows and the header is 150 px tall,
                // below the 240 px cap.
                float dy = (ev.getY() - downY) / 2;
                if (dy > 0 && (pulling || atTop())) {
                    pulling = true;
                    setHeaderHeight((int) Math.min(dy, threshold * 2));
                    headerView.setText(dy >= threshold ? "松开立即刷新" : "下拉刷新");
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                if (pulling) {
                    // 推回顶部，结束下拉
                    pulling = false;
                    setHeaderHeight(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (pulling) {
                    pulling = false;
                    // A header hidden by pushing back up counts as no pull.
                    int pulled = headerView.getVisibility() == VISIBLE ? headerView.getLayoutParams().height : 0;
                    // Only a lift can start a refresh; a cancelled gesture always collapses the
                    // header.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // 下拉过程未交给列表处理，结束时以取消代替抬起，避免触发条目点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        // Events not taken by the pull logic get normal ListView scrolling and item clicks.
        return super.onTouchEvent(ev);
    }
}
