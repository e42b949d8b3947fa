/*
 * A ViewPager that keeps its paging behaviour but turns an IllegalArgumentException from either
 * touch path into an unhandled event.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可容纳可缩放图片的ViewPager：多指缩放（见 ZoomImageView）时ViewPager内部可能因触点索引失效
 * 抛出IllegalArgumentException，此处捕获并忽略该事件，避免崩溃。
 * 用于社区页（zz_vp_community）与大图预览（zz_vp_img）。
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the child, so a zoom in progress keeps
            // receiving it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The failed event is dropped; later events in the gesture are handled normally.
            return false;
        }
    }
}
