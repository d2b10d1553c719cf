/*
 * Builds the grid for one month. Starting at the first of year/month shifted by monthOffset, it
 * steps back to the preceding Sunday and emits whole weeks of days. Each bean is marked in-month
 * or padding, and its all-day flag marks today. todayPosition is a side result read by the caller
 * and rewritten on every call.
 */
package com.eltaria.utils;

import com.bean.DateBean;

import java.util.Calendar;

/**
 * 月历数据：按周日开头排成整周，本月日期为 TYPE_DEFAULT，前后补位日期为 TYPE_INVALID
 */
public class SpecialCalendar {

    /**
     * 今天在最近一次 getCalendarDays 结果中的位置，不在该月时为 0
     */
    public int todayPosition = 0;

    /**
     * @param month       0 起（Calendar.MONTH）
     * @param monthOffset 相对 year/month 偏移的月数
     */
    public DateBean[] getCalendarDays(int year, int month, int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time, so the date starts at midnight with no leftover fields.
        // add then rolls years: month 11 with offset 1 gives January of the next year.
        calendar.clear();
        calendar.set(year, month, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        int shownMonth = calendar.get(Calendar.MONTH);
        // SUNDAY is 1, so this counts the days before the first: a month starting on Wednesday (4)
        // has 3.
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rounds up to whole weeks: leading 3 and 31 days give (3+31+6)/7*7 = 5*7 = 35 cells.
        int count = (leading + days + 6) / 7 * 7;

        Calendar today = Calendar.getInstance();
        // Reset so a month without today reports 0, which is also the index of the first cell.
        todayPosition = 0;
        calendar.add(Calendar.DAY_OF_MONTH, -leading);
        DateBean[] beans = new DateBean[count];
        for (int i = 0; i < count; i++) {
            DateBean bean = new DateBean();
            bean.setDate(calendar.getTime());
            bean.setType(calendar.get(Calendar.MONTH) == shownMonth ? DateBean.TYPE_DEFAULT : DateBean.TYPE_INVALID);
            // Year plus day-of-year identifies the day. Padding cells can match today too, but
            // only in-month cells set todayPosition.
            boolean isToday = calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            bean.setAllDay(isToday);
            if (isToday && bean.getType() == DateBean.TYPE_DEFAULT) {
                todayPosition = i;
            }
            beans[i] = bean;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return beans;
    }
}
