/*
 * Creates a 48dp ball ImageView from Builder settings and attaches it to the activity's content
 * view on the first show(). Its position lives entirely in the left and top margins of its
 * FrameLayout.LayoutParams. DragListener handles every touch: it shows the menu background while
 * pressed, moves the ball by changing margins once the finger passes the touch slop, and snaps it
 * to the nearer side on release. A touch without a drag becomes performClick, which opens the
 * landscape or portrait user centre. hide only changes visibility, while destroy detaches the
 * view.
 */
package com.ixvilia.overlay.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvilia.floatmenu.NameDialogLauncher;
import com.ixvilia.floatmenu.PopMenuLauncher;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

/**
 * The float ball shown over the game activity. It can be dragged and snaps to the nearer side; a
 * tap opens the user centre (the landscape menu or the portrait side panel).
 */
public class OverlayView {
    private final Activity activity;
    private final ImageView ball;
    private final Drawable idleBackground;
    private final Drawable menuBackground;

    private OverlayView(Builder builder) {
        activity = builder.activity;
        // A resource id of 0 means the builder was not given that drawable, and the matching
        // background stays null.
        idleBackground = builder.animBackground == 0 ? null : activity.getResources().getDrawable(builder.animBackground);
        menuBackground = builder.menuBackground == 0 ? null : activity.getResources().getDrawable(builder.menuBackground);
        ball = new ImageView(activity);
        if (builder.icon != 0) {
            ball.setImageResource(builder.icon);
        }
        ball.setBackground(idleBackground);
        int size = CommonUtils.dpToPx(activity, 48);
        // Gravity TOP|START makes leftMargin and topMargin the ball's offset from the content's
        // top-left corner, which is what DragListener edits.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        params.topMargin = CommonUtils.dpToPx(activity, 80);
        ball.setLayoutParams(params);
        ball.setOnTouchListener(new DragListener());
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApiConfig.isLandscape) {
                    PopMenuLauncher.showPopMenu();
                } else {
                    NameDialogLauncher.showNameDialog();
                }
            }
        });
    }

    public void show() {
        // The ball is added only once. Calling show again after hide makes it visible and starts
        // the idle animation again when that background is an AnimationDrawable.
        if (ball.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ball);
        }
        ball.setVisibility(View.VISIBLE);
        if (idleBackground instanceof AnimationDrawable) {
            ((AnimationDrawable) idleBackground).start();
        }
    }

    public void hide() {
        ball.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return ball.getParent() != null && ball.getVisibility() == View.VISIBLE;
    }

    public void destroy() {
        if (ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
    }

    /** Moves the ball with the finger; a short touch is a tap. */
    private class DragListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int startLeft;
        private int startTop;
        private boolean dragging;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startLeft = params.leftMargin;
                    startTop = params.topMargin;
                    dragging = false;
                    view.setBackground(menuBackground);
                    // Returning true on ACTION_DOWN makes the view receive the following MOVE and
                    // UP events. The recorded finger position and margins are the base for every
                    // later move.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Example: with a touch slop of 16px, a move of 10px right and 10px down
                    // (about 14.1) is still a tap. At 12 and 12 (about 17) dragging starts and
                    // stays on until release.
                    if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
                        dragging = true;
                    }
                    if (dragging) {
                        View parent = (View) view.getParent();
                        // Offsets from the press are added to the margins at the press, then
                        // clamped so the ball stays inside its parent.
                        params.leftMargin = clamp(startLeft + (int) dx, parent.getWidth() - view.getWidth());
                        params.topMargin = clamp(startTop + (int) dy, parent.getHeight() - view.getHeight());
                        view.setLayoutParams(params);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    view.setBackground(idleBackground);
                    if (dragging) {
                        View parent = (View) view.getParent();
                        // Example: with a parent 1080px wide, a 144px ball and leftMargin 500, the
                        // centre at 572 is past 540, so the ball snaps right to 936. leftMargin
                        // 300 gives a centre of 372 and snaps to 0. The top margin is kept.
                        boolean right = params.leftMargin + view.getWidth() / 2 > parent.getWidth() / 2;
                        params.leftMargin = right ? Math.max(0, parent.getWidth() - view.getWidth()) : 0;
                        view.setLayoutParams(params);
                    } else {
                        // Because onTouch consumes the events, the click listener runs only
                        // through this performClick.
                        view.performClick();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture restores the background without snapping or clicking,
                    // leaving the ball where the last move put it.
                    view.setBackground(idleBackground);
                    return true;
                default:
                    return false;
            }
        }

        private int clamp(int value, int max) {
            // A negative max, when the parent is smaller than the ball, is raised to 0 so the ball
            // pins to the top or left edge.
            return Math.max(0, Math.min(value, Math.max(0, max)));
        }
    }

    public static class Builder {
        private final Activity activity;
        private int animBackground;
        private int icon;
        private int menuBackground;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAnimBackground(int drawableId) {
            this.animBackground = drawableId;
            return this;
        }

        public Builder setIcon(int mipmapId) {
            this.icon = mipmapId;
            return this;
        }

        public Builder setMenuBackground(int drawableId) {
            this.menuBackground = drawableId;
            return this;
        }

        public OverlayView build() {
            return new OverlayView(this);
        }
    }
}
