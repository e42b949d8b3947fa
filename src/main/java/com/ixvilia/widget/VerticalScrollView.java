/*
 * A ScrollView that stops intercepting a move whenever the horizontal distance from the down point
 * exceeds the vertical distance. Horizontally scrolling children then keep the gesture, and every
 * other case is left to ScrollView's own interception. The down point is kept in downX and downY
 * between events.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    private float downX = 0;
    private float downY = 0;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Coordinates are relative to this view, and each down event resets the reference
                // point for the next moves.
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(x-downX);
                float deltaY = Math.abs(y-downY);
                // Moving 30 px sideways and 10 px down returns false. Equal distances fall through
                // to super, just like mostly vertical moves.
                if(deltaX > deltaY){
                    // 当X方向移动了，则不拦截事件，交由子控件拦截，
                    return false;
                }else{
                    // Y方向移动了，则需要父控件拦截，调用onTouchEvent
                }
                break;
        }
        // Down events also reach super, so ScrollView can track the gesture it may intercept
        // later.
        return super.onInterceptTouchEvent(ev);
    }
}
