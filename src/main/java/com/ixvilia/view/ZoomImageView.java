/*
 * Adds pinch, double-tap and drag zoom to ImageView. Every touch goes to a ScaleGestureDetector
 * and a GestureDetector, whose callbacks call zoomBy or resetZoom or translate zoomMatrix. After
 * each change, keepInBounds corrects the matrix before it is applied. The scale field marks the
 * zoom state: above 1 the view is in MATRIX mode driven by zoomMatrix, and at 1 it shows the
 * remembered baseScaleType.
 */
package com.ixvilia.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片控件（大图预览 BigImageDialog 使用）：双指缩放、双击放大/还原、放大后拖动查看；
 * 单击仍触发 performClick()（点击监听器）。未放大时按调用方设置的 ScaleType 显示，放大时改用
 * 图片矩阵；图片或 ScaleType 随时（如 xUtils 异步加载完成后）设置都会回到未放大状态。
 * 放大期间阻止父控件（ViewPager）拦截触摸，拖到图片左右边缘时再交还，以便翻页。
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** 未放大时使用的显示方式（调用方设置的 ScaleType；可能在父类构造方法中就被赋值，故不设初值） **/
    private ScaleType baseScaleType;
    /** 放大时的图片矩阵 **/
    private final Matrix zoomMatrix = new Matrix();
    /** 相对未放大状态的缩放倍数，1 表示未放大 **/
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onTouchEvent consumes every event, so single taps are turned back into
                // performClick here. Waiting for confirmation keeps the first tap of a double tap
                // from counting as a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f || scaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are old minus new finger position, hence the negation. movedX is
                // the net horizontal shift after keepInBounds' correction. For example, dragging
                // 20px right at the left edge gives 20 plus a correction of -20, which is 0, so
                // the parent may take over.
                zoomMatrix.postTranslate(-dx, -dy);
                float movedX = -dx + keepInBounds();
                setImageMatrix(zoomMatrix);
                // 已到左右边缘且为横向拖动时交还给父控件翻页
                if (Math.abs(movedX) < 0.5f && Math.abs(dx) > Math.abs(dy)) {
                    disallowParentIntercept(false);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each gesture begins by blocking the parent's interception only when zoomed, so an
        // unzoomed image lets the parent page normally.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            disallowParentIntercept(scale > 1f);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** 以(fx, fy)为中心缩放factor倍，倍数限制在1到MAX_SCALE之间 **/
    private void zoomBy(float factor, float fx, float fy) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // Example: at scale 1, a factor of 2 gives target 2 and a post-scale of 2. At scale 3, a
        // factor of 2 is capped at 4, a post-scale of 4/3. A target of at most 1.01 resets
        // instead, so pinching back snaps fully out.
        if (target <= 1.01f) {
            resetZoom();
            return;
        }
        if (scale <= 1f) {
            // 从当前显示方式（如FIT_CENTER）的矩阵开始放大
            zoomMatrix.set(getImageMatrix());
            // super.setScaleType is called directly so the override's reset of scale is skipped.
            super.setScaleType(ScaleType.MATRIX);
        }
        zoomMatrix.postScale(target / scale, target / scale, fx, fy);
        scale = target;
        keepInBounds();
        setImageMatrix(zoomMatrix);
        disallowParentIntercept(true);
    }

    /** 图片小于控件时居中，大于控件时不留空白；返回横向修正量 **/
    private float keepInBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return 0;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        zoomMatrix.mapRect(r);
        float dx = fix(r.left, r.right, getWidth());
        float dy = fix(r.top, r.bottom, getHeight());
        zoomMatrix.postTranslate(dx, dy);
        return dx;
    }

    private static float fix(float start, float end, int size) {
        if (end - start <= size) {
            // Example for size 1000: an image spanning 100..700 fits, so it moves by 100 to sit
            // centred at 200..800. An image spanning 50..1500 moves by -50 to close the left gap,
            // and one spanning -300..900 moves by 100 to close the right gap.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    /** 回到未放大状态，恢复调用方设置的显示方式 **/
    private void resetZoom() {
        scale = 1f;
        // zoomMatrix can be null only when this runs during the ImageView constructor, before this
        // class's field initializers have run.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
        }
        ScaleType type = baseScaleType != null ? baseScaleType : ScaleType.FIT_CENTER;
        if (getScaleType() != type) {
            super.setScaleType(type);
        }
        disallowParentIntercept(false);
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // 父类构造方法中也可能调用，此时字段尚未初始化
        if (scaleType != null && scaleType != ScaleType.MATRIX) {
            baseScaleType = scaleType;
        }
        // Only non-MATRIX types become baseScaleType, so resetZoom never restores MATRIX. Any type
        // set through this method also clears the zoom state.
        scale = 1f;
        super.setScaleType(scaleType);
        if (gestureDetector != null) {
            disallowParentIntercept(false);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (gestureDetector != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change makes the zoom matrix refer to old bounds, so the view falls back to its
        // unzoomed layout.
        resetZoom();
    }
}
