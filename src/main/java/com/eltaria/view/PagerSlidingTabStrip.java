/*
 * Builds one TextView tab per page title in a horizontal LinearLayout inside the scroll view. An
 * inner listener on the pager drives three things. It updates the indicator state that onDraw
 * reads, scrolls the strip through scrollToChild, and recolours the selected tab. It then forwards
 * every callback to the delegate from setOnPageChangeListener. setViewPager must run before tabs
 * are tapped or setCurrentPager is used, since both rely on pager.
 */
package com.eltaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.gmedia.dayooapp.R;

/**
 * Scrollable row of tabs, one per page title of a ViewPager, with a line under the current tab
 * that follows the swipe. Tapping a tab shows its page and tells the tab click listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child. Its tab indexes match page positions.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * A single listener instance, so removing and re-adding it in setViewPager never registers it
     * twice.
     */
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabItemClickListener tabItemClickListener;
    /**
     * The page at the left of a swipe, from onPageScrolled. It drives the indicator and can differ
     * from selectedPosition, which drives text colour.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedPosition;
    private int indicatorHeight;
    private int tabPadding;
    /**
     * Pixels kept free to the left of the tab being scrolled to.
     */
    private int scrollOffset;
    private int selectedColor;
    private int textColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tabs container to the full width when the tabs are narrower than the
        // strip.
        setFillViewport(true);
        // Without this, onDraw would not be called and the indicator would not be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Converts dp to pixels, e.g. density 3 gives a 6 px line, 36 px padding and a 156 px
        // scroll offset.
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (12 * density);
        scrollOffset = (int) (52 * density);
        selectedColor = ContextCompat.getColor(context, R.color.text_index_menu_press);
        textColor = ContextCompat.getColor(context, R.color.text_title_normal);
        indicatorPaint.setColor(selectedColor);
    }

    /**
     * Builds the tabs from the pager's adapter; call again after the adapter changes.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing first lets setViewPager be called again after an adapter change without
        // doubling the listener.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        // The pager must already have an adapter, since its count and titles are read here.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabStyles();
        // Tab positions are only known after layout, so the initial scroll is posted.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed per tab when the tab is created.
                pager.setCurrentItem(position);
                if (tabItemClickListener != null) {
                    tabItemClickListener.onTabItemClick(v, position);
                }
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.tabItemClickListener = listener;
    }

    public void setCurrentPager(int position) {
        // Jumps without animation. The page listener still updates colours and scroll.
        pager.setCurrentItem(position, false);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Only the tab at selectedPosition gets the selected colour. All the others get the
            // normal text colour.
            tab.setTextColor(i == selectedPosition ? selectedColor : textColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // Scrolls to the tab's left edge plus a fraction of its width, e.g. left 400 and offset 0
        // give 400 - 156 = 244. HorizontalScrollView clamps the value to its scroll range.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Keeps a little of the previous tab in sight.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Edit mode is the layout editor preview. There is nothing to draw without tabs.
        if (isInEditMode() || count == 0) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // While swiping, the line slides and stretches toward the next tab.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Interpolates linearly, e.g. offset 0.25 between a left of 0 and a next left of 200
            // gives 50.
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        // The indicator is a bar indicatorHeight pixels tall at the bottom of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions beyond the tabs, which can happen if the adapter grew without
            // setViewPager being called again.
            if (position < tabsContainer.getChildCount()) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // The strip follows the swipe by the same fraction of the current tab's width.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                // Redraws so the indicator moves with the swipe.
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Colour follows the pager's selection, which can change before the swipe finishes.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the pager settles, the strip snaps to the current page's tab with no
                // leftover offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    public interface OnTabItemClickListener {
        void onTabItemClick(View tab, int position);
    }
}
