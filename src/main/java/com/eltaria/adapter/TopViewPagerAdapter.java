/*
 * Feeds a month calendar pager from a small set of CalendarView pages that it keeps reusing. The
 * last page is the middle position, and each page to its left shows the month that many steps
 * before the starting date. instantiateItem redraws the reused view for its new month before
 * adding it to the pager.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.eltaria.view.CalendarView;

import java.util.Calendar;
import java.util.List;

public class TopViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private Context context;
    /**
     * Replaced in the constructor by the number of supplied views.
     */
    private int count = 3;//循环复用的界面个数
    private int year;
    private int month;
    private int day;

    private int middlePosition;

    boolean firstLayout = true;


    public TopViewPagerAdapter(Context context, List<View> views, int middlePosition, Calendar calendar) {
        this.context = context;
        this.views = views;
        // Page p uses view p % count; with 3 views, pages 999, 1000 and 1001 would use views 0, 1
        // and 2.
        count = views.size();
        this.middlePosition = middlePosition;
        // 初始化
        year = calendar.get(calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0.
        month = calendar.get(calendar.MONTH);
        day = calendar.get(calendar.DATE);
    }

    public int getCount() {
        // The pager ends at middlePosition, so it can only scroll back to earlier months.
        return middlePosition + 1;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % count);
        CalendarView scrollCarousel = (CalendarView) view;
        if (scrollCarousel != null) {
            // The first page created is left as it was supplied and is not redrawn.
            if (firstLayout) {
                firstLayout = false;
            } else {
                // 按相对中间页的偏移刷新为对应月份
                scrollCarousel.showMonth(context, position - middlePosition, year, month);
                views.remove(view);
                views.add(position % count, scrollCarousel);
                // A View can have only one parent, so the reused view is detached before it is
                // added again below.
                container.removeView(view);
            }
            container.addView(scrollCarousel);
        }
        return scrollCarousel;
    }

    /**
     * Takes an index into the reused views, not a pager position, and returns null when there are
     * no views.
     */
    public CalendarView getCalendarView(int position) {
        if (views != null && views.size() > 0) {
            return (CalendarView) views.get(position);
        }

        return null;
    }
}
