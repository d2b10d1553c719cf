package com.eltaria.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bean.DateBean;
import com.eltaria.adapter.CalendarAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid, seven days a row. offset counts months from the given year and month (0-based, as
 * Calendar.MONTH), so -1 shows the month before. A tap on a day of the shown month selects it and
 * reports its row and date.
 */
public class CalendarView extends GridView implements AdapterView.OnItemClickListener {
    private CalendarAdapter calendarAdapter;
    private OnCalendarClickListener calendarClickListener;
    private int shownYear;
    private int shownMonth;

    public CalendarView(Context context, int offset, int year, int month) {
        super(context);
        setNumColumns(7);
        setSelector(android.R.color.transparent);
        setOnItemClickListener(this);
        showMonth(context, offset, year, month);
    }

    public void showMonth(Context context, int offset, int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        calendar.add(Calendar.MONTH, offset);
        shownYear = calendar.get(Calendar.YEAR);
        shownMonth = calendar.get(Calendar.MONTH);
        // The adapter takes the offset in its day slot; today starts selected, else the 1st.
        calendarAdapter = new CalendarAdapter(context, offset, year, month);
        setAdapter(calendarAdapter);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.calendarClickListener = listener;
    }

    /**
     * Grid position of the selected day.
     */
    public int getColorDataPosition() {
        return calendarAdapter.getSelectedPosition();
    }

    /**
     * The shown month as "yyyy-MM".
     */
    public String getCurrentDay() {
        return String.format(Locale.CHINA, "%04d-%02d", shownYear, shownMonth + 1);
    }

    public void setSelectedPosition(int position) {
        calendarAdapter.setSelectedPosition(position);
    }

    /**
     * Marks the given "yyyy-MM-dd" days with a point.
     */
    public void setEventDays(List<String> days) {
        calendarAdapter.markEvents(days);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DateBean dateBean = (DateBean) calendarAdapter.getItem(position);
        // Cells outside the shown month are hidden and take no taps.
        if (dateBean.getType() != DateBean.TYPE_DEFAULT) {
            return;
        }
        calendarAdapter.setSelectedPosition(position);
        if (calendarClickListener != null) {
            calendarClickListener.onCalendarClick(position / 7, dateBean);
        }
    }

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, DateBean dateBean);
    }
}
