/*
 * A ViewPager whose height is forced to the measured height of the page view registered for the
 * current index, so each page sets the pager height. Pages are registered with addPageView by
 * index. setCurrentPage stores the index and writes pageHeight into the LinearLayout params. The
 * pager never intercepts child touches, and setScrollable(false) makes its own touch handling
 * swallow events.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ViewPagerForScrollView extends ViewPager {
    private int pageHeight = 0;
    private int currentPage;
    /**
     * Looked up by page index, and size() is compared with the index before each lookup.
     */
    private HashMap<Integer, View> pageViews = new LinkedHashMap<Integer, View>();
    private boolean scrollable = true;

    public ViewPagerForScrollView(Context context) {
        super(context);
    }

    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        if (pageViews.size() > currentPage) {
            // Expects LinearLayout params or none; params of another type fail this cast.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
			} else {
				// pageHeight still holds the previous measure's value here. setLayoutParams
				// requests a layout, and onMeasure then measures the new page.
				layoutParams.height = pageHeight;
			}
            setLayoutParams(layoutParams);
        }
    }

    public void addPageView(View view, int index) {
        pageViews.put(index, view);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Never takes events from children, so swipes reach onTouchEvent only when no child
        // consumes them.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageViews.size() > currentPage) {
            View child = pageViews.get(currentPage);
            // An UNSPECIFIED height lets the page report its full natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pageHeight = child.getMeasuredHeight();
        }
        // With no page for the index, the last pageHeight is reused, which is 0 before any page is
        // measured.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!scrollable) {
            // Returning true consumes the event, so nothing else handles it while scrolling is
            // disabled.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setScrollable(final boolean canScroll) {
        scrollable = canScroll;
    }
}
