/*
 * Lays out wrapping rows of round avatar images built from a list of URLs, with each child
 * overlapping the previous one by spWidth pixels and an optional trailing count label. Each URL
 * setter calls change, which clears the children and inflates one avatar per URL, capped at
 * showUrlNum when set, plus a text item with the full count. onMeasure wraps children by their
 * full margined widths to size the view. onLayout regroups children into lines with the overlap
 * applied, keeping them in mAllViews and their heights in mLineHeight, then places each child. The
 * other setters only store values: showUrlNum takes effect at the next change, reversed and
 * spWidth at the next layout pass.
 */
package com.ixvilia.community;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Holds the list passed to setAllUrls itself, so later setOneUrls or setUrls calls append to
     * the caller's list.
     */
    private List<String> urls = new ArrayList<String>();
    private boolean reversed = false;
    /**
     * Pixels by which each child overlaps the one before it; each child advances the line by its
     * margined width minus this value.
     */
    private int spWidth = 20;
    private List<List<View>> mAllViews = new ArrayList<List<View>>();
    private List<Integer> mLineHeight = new ArrayList<Integer>();
    private Context context;
    /**
     * Maximum number of avatars shown; zero or a negative value shows every URL.
     */
    private int showUrlNum = -1;

    public FlowLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context =context;
    }

    private void change() {
        removeAllViews();
        boolean isClipping = false;
        int size = urls.size();
        // Clipping applies only when the limit is positive and below the count: with 10 URLs and a
        // limit of 5, five avatars and a label with the count 10 are added; with a limit of 12,
        // all ten show and no label.
        if (showUrlNum > 0 && showUrlNum < size) {
            isClipping = true;
            size = showUrlNum;
        }
        for (int i = 0;i<size;i++) {
            addItemView(1, urls.get(i));
        }
        if (isClipping) {
            addItemView(2, "");
        }
    }
    /**
     * Type 1 shows only the avatar image of the inflated item, type 2 only its text; the label
     * reports urls.size(), not the number of avatars shown.
     */
    private void addItemView(int type, String url) {
        View view = LayoutInflater.from(this.context).inflate(
                AccountStore.getResourceId("zz_community_dianzan_adapter", "layout", context), this, false);
        ImageView imgHead = (ImageView) view
                .findViewById(AccountStore.getResourceId("zz_img_dianzan_head", "id", context));
        TextView tvNum = (TextView) view.findViewById(AccountStore.getResourceId("zz_tv_dianzan", "id", context));
        imgHead.setVisibility(type == 1 ? VISIBLE : GONE);
        tvNum.setVisibility(type == 2 ? VISIBLE : GONE);
        if (type == 1) {
            ImageUtils.bindCircularImage(imgHead, url, true);
        }
        if (type == 2) {
            tvNum.setText("等" + urls.size() + "人觉得很赞");
        }
        this.addView(view);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lines are rebuilt from scratch on every pass, so the in-place reversal below never
        // builds up across layouts.
        mAllViews.clear();//全部view的集合
        mLineHeight.clear();//每一行高度的集合

        int width = getWidth();
        int lineWidth = 0;//记录每一行宽度的变量
        int lineHeight = 0;//记录每一行高度的变量
        List<View> lineViews = new ArrayList<View>();//记录每一行view的集合
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            // A child wider than the inner width on its own also takes this branch while the line
            // is still empty, which pushes an empty line of height 0 first.
            if (cWidth + lineWidth + lp.leftMargin + lp.rightMargin > width
                    - getPaddingRight() - getPaddingLeft()) {
                mLineHeight.add(lineHeight);
                mAllViews.add(lineViews);//把上一条全部view的集合添到全部view的集合里面，等待重新布局
                lineWidth = 0;
                lineViews = new ArrayList<View>();

                lineHeight = cHeight + lp.topMargin + lp.bottomMargin;
            }
            // The running width includes the overlap: three 60 px children with zero margins and
            // spWidth 20 add 40 + 40 + 40 = 120 px here.
            lineWidth += cWidth + lp.leftMargin + lp.rightMargin - spWidth;
            lineHeight = Math.max(lineHeight, cHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }

        //处理最后一行数据
        mLineHeight.add(lineHeight);
        // The last line never reaches the wrap test, so it is added after the loop.
        mAllViews.add(lineViews);
        //对每一行view 重新布局
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineNum = mAllViews.size();
        for (int i = 0; i < lineNum; i++) {
            //拿到每一行全部的view
            lineViews = mAllViews.get(i);
            lineHeight = mLineHeight.get(i);
            //逆序显示
            if (reversed) {
                // Reverses only the left-to-right order within each line; lines still stack top to
                // bottom.
                Collections.reverse(lineViews);
            }
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                //跳过隐藏的child
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;//新计算出来的（每个view的左边）
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                // Same overlapped advance as the grouping pass: with spWidth 20, a 60 px child
                // places the next one 40 px to its right, overlapping it by 20.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin - spWidth;
            }
            left = getPaddingLeft();
            top += lineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Wrapping here uses full margined widths without subtracting spWidth, so the reported
            // size is that of items laid side by side without overlap.
            if (lineWidth + cWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                lineWidth = cWidth;

                height += lineHeight;
                lineHeight = cHeight;//换行后新一行的高度
            } else {
                lineWidth += cWidth;
                lineHeight = Math.max(lineHeight, cHeight);//最大的高度
            }
            //处理最后一行
            if (i == cCount - 1) {
                // The last child closes its line, adding that line's width and height; with no
                // children, width and height stay 0.
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }
        // An EXACTLY spec keeps the parent's size; otherwise the wrapped content size is reported,
        // for example 96 px high for two lines of 48 px items.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width,
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height);
    }

    /**
     * Replaces the list and rebuilds; showUrlNum has to be set beforehand for the cap to apply.
     */
    public void setAllUrls(List<String> urls) {
        this.urls=urls;
        change();
    }
    public void setReversed(boolean reversed) {
        this.reversed=reversed;
    }
    /**
     * Appends one URL and rebuilds every item, not just the new one.
     */
    public void setOneUrls(String url) {
        urls.add(url);
        change();
    }
    public void setShowUrlNum(int num) {
        showUrlNum = num;
    }
    public void setSpWidth(int w) {
        spWidth=w;
    }
    public void setUrls(List<String> urls) {
        this.urls.addAll(urls);
        change();
    }
}
