/*
 * A text button that builds its own normal and pressed background and text colours, corner radius
 * and stroke from layout attributes instead of using a selector drawable. The attribute
 * constructor reads the raw android:background and android:textColor strings, then reads the
 * pressed colours, corner and stroke from a styleable looked up by name through ResourceUtils.
 * Nothing is drawn from these fields until onSizeChanged runs, so setCorner, setStroke and
 * setStrokeColor only take effect at the next size change.
 */
package com.ixvilia.updateApk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixvilia.widget.ResourceUtils;

/**
 * ButtonM<br/>
 * <hr/>
 *
 * <p/>A text button that draws its own normal/pressed background and text colours,
 *    corner radius and stroke, in place of a selector drawable. <p/>
 */
public class ButtonM extends AppCompatTextView {
    // 圆角半径
    private float cornerRadius;
    // 圆角比例（通过text height * 征比例得到最终圆角大小）
    private float cornerFraction;
    // 边框大小（background边框）
    private int strokeWidth;
    // 边框色彩
    private int strokeColor = 0x8A000000;

    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    private final String backgroundAttr = "background";
    private final String textColorAttr = "textColor";

    // 按钮背景色彩
    private int normalBgColor;
    // 按钮状态为pressed  时背景色彩
    private int pressBgColor;
    // 按钮文字色彩
    private int normalTextColor = 0x8A000000;
    // 按钮状态为pressed 时文字色彩
    private int pressTextColor = 0x8A000000;

    /**
     * Takes no attributes and does not call enableClick. normalBgColor stays 0, which is fully
     * transparent when onSizeChanged applies it.
     */
    public ButtonM(Context context) {
        super(context);
        setTextColor(strokeColor);
    }

    public ButtonM(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonM(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enableClick();
        if (attrs != null) {
            // In an inflated layout a resource reference comes back as "@" followed by the numeric
            // id, which is why the "@" branch parses the rest as an integer. Any other form, such
            // as a theme reference, matches neither branch and leaves the colour at 0. A malformed
            // "#" value makes Color.parseColor throw.
            String bgColor = attrs.getAttributeValue(androidNamespace, backgroundAttr);
            if (TextUtils.isEmpty(bgColor)) {
                normalBgColor = Color.WHITE;
            } else {
                if (bgColor.startsWith("#")) {
                    normalBgColor = Color.parseColor(bgColor);
                } else if (bgColor.startsWith("@")) {
                    normalBgColor = ContextCompat.getColor(context,Integer.valueOf(bgColor.substring(1)));
                }
            }

            String txtColor = attrs.getAttributeValue(androidNamespace, textColorAttr);
            if (TextUtils.isEmpty(txtColor)) {
                normalTextColor = strokeColor;
            } else {
                if (txtColor.startsWith("#")) {
                    normalTextColor = Color.parseColor(txtColor);
                } else if (txtColor.startsWith("@")) {
                    normalTextColor = ContextCompat.getColor(context,Integer.valueOf(txtColor.substring(1)));
                }
            }
        }

        // Pressed colours default to the normal ones. When no pressed attribute is set, both
        // colour pairs are equal, and applyTextColor and applyBackground take their single-state
        // shortcut.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                ResourceUtils.getIntArray(context, "R.styleable.zzButtonM"));

        // 按钮按下文字颜色
        pressTextColor = ta.getColor(
                ResourceUtils.getInt(context, "R.styleable.zzButtonM_zzPressTxtColor"), normalTextColor);
        // 按钮按下背景色彩
        pressBgColor = ta.getColor(
                ResourceUtils.getInt(context, "R.styleable.zzButtonM_zzPressBgc"), normalBgColor);
        String cornerStr = ta.getString(ResourceUtils.getInt(context, "R.styleable.zzButtonM_zzCorner"));
        if (!TextUtils.isEmpty(cornerStr)) {
            // getFraction with base 1 turns "50%" into 0.5. The -1 marker tells onSizeChanged to
            // compute the radius from the height: with a height of 80 px the radius becomes 40.
            if (cornerStr.contains("%")) {
                // 如果半径为百分比值, 则text height * fraction为标准大小, 下面的 cornerRadius 仅做标识用,无其它功能
                cornerRadius = -1;
                cornerFraction = ta.getFraction(ResourceUtils.getInt(context, "R.styleable.zzButtonM_zzCorner"),
                        1, 1, 0);
            } else {
                // A plain dimension such as 8dp is converted to pixels. With no corner attribute
                // at all, cornerRadius stays 0 and the corners are square.
                cornerRadius = ta.getDimensionPixelSize(
                        ResourceUtils.getInt(context, "R.styleable.zzButtonM_zzCorner"), 0);
            }
        }

        strokeWidth = ta.getDimensionPixelSize(ResourceUtils.getInt(context, "R.styleable.zzButtonM_zzStroke"), 0);
        // Every attribute read has to come before recycle, because the TypedArray must not be used
        // after it is returned.
        ta.recycle();
    }

    private void enableClick(){
        setClickable(true);
    }

    /**
     * ColorStateList takes the first state set that matches. The empty set matches every state, so
     * the pressed entry must come first or the pressed colour would never show.
     */
    private void applyTextColor(int normalColor, int pressColor) {
        if (normalColor == pressColor) {
            setTextColor(normalColor);
        } else {
            int[] colors = new int[]{pressColor, normalColor};
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{},
            };
            ColorStateList colorList = new ColorStateList(states, colors);
            setTextColor(colorList);
        }
    }

    /**
     * The same first-match order applies to the StateListDrawable. The normal drawable's border
     * uses strokeColor, while the pressed drawable's border uses pressColor, so in the pressed
     * state the border blends into the fill.
     */
    private void applyBackground(int normalColor, int pressColor,
                                 float cornerRadius, int strokeWidth) {
        GradientDrawable normalDrawable = new GradientDrawable();
        GradientDrawable pressDrawable = new GradientDrawable();

        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setStroke(strokeWidth, strokeColor);
        normalDrawable.setColor(normalColor);
        if (normalColor == pressColor) {
            setBackgroundDrawable(normalDrawable);
        } else {
            pressDrawable.setCornerRadius(cornerRadius);
            pressDrawable.setStroke(strokeWidth, pressColor);
            pressDrawable.setColor(pressColor);

            StateListDrawable bgDrawable = new StateListDrawable();
            bgDrawable.addState(new int[]{android.R.attr.state_pressed},
                    pressDrawable);
            bgDrawable.addState(new int[]{}, normalDrawable);
            setBackgroundDrawable(bgDrawable);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The computed radius replaces the -1 marker, so later size changes reuse the first
        // computed value rather than recomputing it.
        if (cornerRadius < 0) {
            cornerRadius = cornerFraction * h;
        }
        applyBackground(normalBgColor, pressBgColor, cornerRadius, strokeWidth);
        applyTextColor(normalTextColor, pressTextColor);
    }

    /**
     * 设置圆角半径
     *
     * @param cornerRadius 单位: px
     */
    public void setCorner(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * strokeWidth
     *
     * @param strokeWidth 单位: px
     */
    public void setStroke(int strokeWidth){
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }
}
