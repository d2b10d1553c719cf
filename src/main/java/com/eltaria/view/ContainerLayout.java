/*
 * offset is the single piece of state behind the folding. Touch handling changes it through
 * setOffset, which clamps it and requests a new layout. onMeasure then stretches the list, or
 * shrinks this layout, by offset. onLayout shifts the children up, and drawChild clips the
 * calendar so the folded rows vanish. The intercept step decides when a drag takes the gesture
 * away from the children.
 */
package com.eltaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * Vertical layout of a month calendar (first child), optionally above a list (last child). Dragging
 * up folds the calendar until only the row set by setRowNum shows; dragging down, with the list at
 * its top, unfolds it. On release it snaps open or folded. Without a list inside, the layout itself
 * gets shorter, so views below it move up.
 */
public class ContainerLayout extends LinearLayout {
    /**
     * The distance a finger must move before the gesture counts as a drag.
     */
    private final int touchSlop;
    /**
     * The 0-based row that stays visible. The calendar itself moves up by at most this many rows,
     * and the rest of the fold is done by clipping.
     */
    private int rowNum;
    // How far the calendar is folded: 0 is open, maxOffset() is one row left.
    private int offset;
    private float downY;
    private float lastY;
    private boolean dragging;

    public ContainerLayout(Context context) {
        this(context, null);
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRowNum(int row) {
        this.rowNum = row;
        requestLayout();
    }

    /**
     * Uses the height of the first grid cell. Before the grid has cells, it assumes a six-row
     * month, e.g. 600 / 6 = 100.
     */
    private int rowHeight() {
        GridView grid = findGrid(getChildAt(0));
        if (grid != null && grid.getChildCount() > 0) {
            return grid.getChildAt(0).getHeight();
        }
        return getChildAt(0).getMeasuredHeight() / 6;
    }

    /**
     * Depth-first search that returns the first GridView inside the calendar.
     */
    private GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView grid = findGrid(group.getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /**
     * The calendar folds until one row height is left, e.g. 600 - 100 = 500. With no children it
     * cannot fold.
     */
    private int maxOffset() {
        return getChildCount() < 1 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - rowHeight());
    }

    private void setOffset(int value) {
        // Clamps to [0, maxOffset], e.g. with maxOffset 500, 620 becomes 500 and -30 becomes 0.
        offset = Math.max(0, Math.min(maxOffset(), value));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super has already measured the list at its normal height. It is measured again at that
        // height plus offset, e.g. 400 + 300 = 700.
        if (offset > 0 && getChildCount() > 1) {
            // The list grows by the folded height, so it still reaches the bottom.
            View list = getChildAt(getChildCount() - 1);
            list.measure(MeasureSpec.makeMeasureSpec(list.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(list.getMeasuredHeight() + offset, MeasureSpec.EXACTLY));
        } else if (offset > 0) {
            // Without a list, this layout reports itself shorter by offset.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() < 1) {
            return;
        }
        // The calendar moves up only until the kept row reaches the top.
        getChildAt(0).offsetTopAndBottom(-Math.min(offset, rowNum * rowHeight()));
        for (int i = 1; i < getChildCount(); i++) {
            // Every child after the calendar moves up by the full offset.
            getChildAt(i).offsetTopAndBottom(-offset);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == getChildAt(0) && offset > 0) {
            canvas.save();
            // Clips in this layout's coordinates. Example: calendar 600, rows 100, rowNum 2,
            // offset 500. The calendar is shifted up 200 and the clip is 0 to 100, so only the row
            // at index 2 shows. The list then starts at 100.
            canvas.clipRect(0, 0, getWidth(), child.getMeasuredHeight() - offset);
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return more;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts undecided.
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    // A list that cannot scroll further up is at its top. With no list, the
                    // condition counts as true.
                    boolean listAtTop = getChildCount() < 2 || !getChildAt(getChildCount() - 1).canScrollVertically(-1);
                    // Takes over an upward move only while not fully folded, and a downward move
                    // only while folded with the list at its top. In every other case the children
                    // keep the events.
                    if ((dy < 0 && offset < maxOffset()) || (dy > 0 && offset > 0 && listAtTop)) {
                        dragging = true;
                        // Resets lastY so the slop distance already travelled is not applied to
                        // offset.
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Claiming the down event keeps the rest of the gesture here when no child took
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving up folds: a finger going from y 300 to 280 gives a delta of -20, so
                    // offset grows by 20.
                    setOffset(offset - (int) (ev.getY() - lastY));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps past the halfway mark, e.g. with maxOffset 500, 260 folds to 500 and
                    // 240 opens to 0.
                    setOffset(offset > maxOffset() / 2 ? maxOffset() : 0);
                    dragging = false;
                }
                return true;
            default:
                return true;
        }
    }
}
