/*
 * After the finger lifts, this horizontal scroll view polls its scroll position on a handler every
 * 200 ms until the position stops changing. It then turns the final offset into the index of one
 * of 13 equal-width columns of the bound content view and reports it through OnEventTouchListener.
 * onScrollChanged keeps currentScrollX current, and onTouchEvent starts polling on up or cancel
 * and stops it on move. No column is reported until bindContentView has supplied the view whose
 * width sets the column width.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.math.BigDecimal;

/**
 * 自定义HorizontalScrollView
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    private View contentView;
    private OnEventTouchListener touchListener;
    public int currentScrollX = 0;
    /**
     * Starts far from any real offset, so the first check after the first touch waits another
     * round. It is never reset, so a later touch that ends at the last stopped offset is reported
     * at once.
     */
    private int lastScrollX = -9999999;
    // 每200ms检查一次滚动位置，位置不再变化时按列宽换算出当前列
    private Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                Logger.logInfo("滚动停止", "" + lastScrollX);
                if (contentView != null) {
                    // Column width uses integer division; a width of 1300 gives 100 px per column.
                    // An offset of 250 then gives 2.5, which HALF_UP rounds to column 3.
                    int columnWidth = contentView.getWidth() / 13;
                    int column = new BigDecimal((float) currentScrollX / columnWidth).setScale(0,
                            BigDecimal.ROUND_HALF_UP).intValue();
                    Logger.logInfo("onTouchEvent", currentScrollX + "/" + columnWidth + "=" + column);
                    touchListener.onColumnSelected(column);
                }
                // Not posting again ends the polling, and removing clears any extra pending
                // copies.
                handler.removeCallbacks(this);
            } else {
                Logger.logInfo("手指离开", "" + lastScrollX);
                // The position is still moving: remember it and compare again after 200 ms.
                lastScrollX = getScrollX();
                handler.postDelayed(this, 200);
            }
        }

    };
    /**
     * Bound to the looper of the thread that builds the view; the runnable above reads it only
     * when it runs.
     */
    private Handler handler = new Handler();

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindContentView(Activity activity, int layoutId, View view) {
        contentView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        currentScrollX = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Posted rather than run inline, so the first check happens after this touch event is
            // handled.
            handler.post(scrollCheckRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging again cancels any pending check, so no column is reported in the middle of
            // a drag.
            handler.removeCallbacks(scrollCheckRunnable);
        }
        return super.onTouchEvent(event);
    }

    public void setOnEventTouch(OnEventTouchListener listener) {
        touchListener = listener;
    }

    public abstract static class OnEventTouchListener {
        public abstract void onColumnSelected(int column);
    }

}
