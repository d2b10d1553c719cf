/*
 * Both measuring and layout go through flow. The measure pass only sizes items and hands them back
 * to the recycler. The layout pass attaches and places every item, not just the visible ones.
 * Scrolling shifts all attached children. onLayoutChildren sets contentHeight and clamps scrollY,
 * and scrollVerticallyBy reads both.
 */
package com.eltaria.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out left to right and starts a new line when the next item does not fit, like
 * words in a paragraph; scrolls vertically. With autoMeasure false, a wrap_content height is
 * measured here from the lines the items need.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private final boolean autoMeasure;
    private int scrollY;
    private int contentHeight;

    public FlowLayoutManager(Context context, boolean autoMeasure) {
        this.autoMeasure = autoMeasure;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Items default to wrap_content, so their widths come from their content.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return autoMeasure;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // With auto-measure on, or an exact height, RecyclerView's own measuring is used. Only a
        // wrap_content or unspecified height with auto-measure off is computed here.
        if (autoMeasure || View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthSpec);
        // The height is the bottom of the last line plus bottom padding. The top padding is
        // already counted inside flow.
        int height = flow(recycler, state.getItemCount(), width, false) + getPaddingBottom();
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.AT_MOST) {
            // Example: content 900 under an AT_MOST limit of 600 gives 600, and the rest is
            // reached by scrolling.
            height = Math.min(height, View.MeasureSpec.getSize(heightSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every layout starts over. All views are scrapped, and flow takes them back and re-adds
        // them.
        detachAndScrapAttachedViews(recycler);
        contentHeight = flow(recycler, state.getItemCount(), getWidth(), true) + getPaddingBottom();
        // Keeps scrollY in range when the content changes, e.g. content 1000, view 400 and scrollY
        // 700 give 600. Content shorter than the view gives 0.
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - getHeight()));
        // Items are placed at unscrolled positions and then shifted together.
        offsetChildrenVertical(-scrollY);
    }

    /**
     * Places (or, when place is false, only measures) every item; returns the bottom of the last
     * line.
     */
    private int flow(RecyclerView.Recycler recycler, int itemCount, int width, boolean place) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < itemCount; i++) {
            View child = recycler.getViewForPosition(i);
            if (place) {
                addView(child);
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Width is bounded by the line width minus paddings and margins, so a match_parent
            // item fills one line. Height is unspecified, so each item takes its natural height.
            child.measure(getChildMeasureSpec(width, View.MeasureSpec.EXACTLY,
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width, false),
                    getChildMeasureSpec(0, View.MeasureSpec.UNSPECIFIED, lp.topMargin + lp.bottomMargin, lp.height, true));
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // Wraps when the item would cross the right edge, unless it is first on its line. An
            // item wider than the line therefore sits alone rather than leaving an empty line.
            // Example: right 300, left 250 and w 100 start a new line.
            if (left + w > right && left > getPaddingLeft()) {
                left = getPaddingLeft();
                // The next line starts below the tallest item of the line just ended.
                top += lineHeight;
                lineHeight = 0;
            }
            if (place) {
                layoutDecorated(child, left + lp.leftMargin, top + lp.topMargin,
                        left + w - lp.rightMargin, top + h - lp.bottomMargin);
            } else {
                // In the measuring pass, each view goes straight back to the recycler.
                recycler.recycleView(child);
            }
            left += w;
            lineHeight = Math.max(lineHeight, h);
        }
        return top + lineHeight;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps the scroll to the content, e.g. content 1000, view 400, scrollY 550 and dy 100
        // consume 50. Content shorter than the view consumes nothing.
        int consumed = Math.max(-scrollY, Math.min(dy, contentHeight - getHeight() - scrollY));
        if (consumed == 0) {
            return 0;
        }
        scrollY += consumed;
        // Children move opposite to the scroll, and the consumed amount is returned to
        // RecyclerView.
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
