/*
 * Makes a RelativeLayout draggable. On each move event the layout is shifted by the raw finger
 * movement and kept inside a box that defaults to the display size and can be replaced with
 * setRange. When a drag of more than 3 px ends, the release is intercepted so children do not
 * treat it as a click.
 */
package com.eltaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LiveVideoAdvLayout extends RelativeLayout {
    private int lastX, lastY;
    private Context context;
    /**
     * Read once at construction from the display metrics; setRange overrides both values.
     */
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private int screenHeight = getResources().getDisplayMetrics().heightPixels;

    public LiveVideoAdvLayout(Context context) {
        super(context);
    }

    private int downX;
    private int downY;

    public LiveVideoAdvLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVideoAdvLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setRange(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // lastX and lastY track the previous event for the per-move deltas. downX and
                // downY keep the press point for the click test on release.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int distanceX = (int) event.getRawX() - lastX;
                int distanceY = (int) event.getRawY() - lastY;

                int left = getLeft() + distanceX;
                int top = getTop() + distanceY;
                int right = getRight() + distanceX;
                int bottom = getBottom() + distanceY;

                // Each clamp moves both edges, so the size is kept. With width 200 and screenWidth
                // 1080, a right of 1100 becomes right 1080 and left 880. The left and top checks
                // run first, so a view larger than the range ends up aligned to the right and
                // bottom edges.
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }

                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - getWidth();
                }

                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }

                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - getHeight();
                }

                // layout() moves the view directly without changing its layout params, so a later
                // layout pass of the parent can put it back.
                layout(left, top, right, bottom);

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Compares the press point with the last move point. A movement of more than 3 px
                // on either axis returns true, so the release is intercepted and the child
                // receives a cancel instead of a click.
                if (Math.abs(downX - lastX) > 3 || Math.abs(downY - lastY) > 3)
                return true;
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
