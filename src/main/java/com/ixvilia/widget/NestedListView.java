/*
 * Measures a ListView to the total height of its first 99 adapter items plus one divider per item,
 * unless the height spec is EXACTLY. Under AT_MOST the total is capped at the spec size; under
 * UNSPECIFIED it is used as is. The constructor registers the list as its own scroll and touch
 * listener. Those callbacks nudge the list by one pixel only during a fling with more than 99
 * items, as read from the scrollState field.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
    private int scrollState = -1;

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling super first provides getMeasuredWidth for the final call and the height used in
        // EXACTLY mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int mHeight;
        // 如果是精确模式，使用getMeasuredHeight()获取的高度
        if (mHeightMode == MeasureSpec.EXACTLY) {
            mHeight = getMeasuredHeight();
        } else {
            // 否则累加最多99个子项的高度与分隔线高度
            int totalHeight = 0;
            ListAdapter adapter = getAdapter();
            if (adapter != null && !adapter.isEmpty()) {
                int count = adapter.getCount();
                if (count > 99) {
                    count = 99;
                }
                for (int i = 0; i < count; i++) {
                    // A fresh view is built for each item on every measure pass, with no recycled
                    // view, so the cap above bounds the work to 99 items.
                    View listItem = adapter.getView(i, null, this);
                    if (listItem instanceof ViewGroup) {
                        listItem.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // Items are measured with the list's own specs, so under UNSPECIFIED each item
                    // takes its natural height.
                    listItem.measure(widthMeasureSpec, heightMeasureSpec);
                    totalHeight += listItem.getMeasuredHeight();
                }
                // One divider is counted per item: 3 items of 50 px with 2 px dividers give 150 +
                // 6 = 156.
                totalHeight += (getDividerHeight() * count);
            }
            mHeight = totalHeight;
            // 如果是最大值模式，则对比累加高度与mHeightSize，取最小的使用
            if (mHeightMode == MeasureSpec.AT_MOST) {
                // With AT_MOST 120, the total of 156 above becomes 120.
                if (mHeight > mHeightSize) {
                    mHeight = mHeightSize;
                }
            }
        }
        // A null or empty adapter outside EXACTLY mode measures to a height of 0.
        setMeasuredDimension(getMeasuredWidth(), mHeight);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolls the list up one pixel per scroll callback when the fling condition holds.
        if (getAdapter() != null && getAdapter().getCount() > 99 && scrollState == SCROLL_STATE_FLING) {
            scrollBy(0, -1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (getAdapter() != null && getAdapter().getCount() > 99 && scrollState == SCROLL_STATE_FLING) {
            scrollBy(0, 1);
        }
        // Returning false lets ListView's normal touch handling continue.
        return false;
    }

}
