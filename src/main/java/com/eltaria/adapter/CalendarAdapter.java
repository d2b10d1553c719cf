/*
 * Backs a month grid with DateBean cells from SpecialCalendar and tracks one selected cell.
 * getView styles each cell by the bean's type: type 0 is an active day, and any other type is
 * hidden and disabled. While binding, it records the first active cell and, if the initial
 * selection is 0, moves the selection onto that cell once. Future dates are greyed out, and
 * markEvents flags dates from a string list so their cells show a dot.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bean.DateBean;
import com.eltaria.utils.OtherUtils;
import com.eltaria.utils.SpecialCalendar;
import com.gmedia.dayooapp.R;

import java.util.Calendar;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced in the constructor by the array from SpecialCalendar; getCount uses that array's
     * actual length.
     */
    private DateBean[] dateBeans = new DateBean[35];
    private SpecialCalendar specialCalendar = new SpecialCalendar();
    private int selectedPosition = -1;
    /**
     * Guards the one-time move of a zero selection onto the first active cell.
     */
    boolean positionSet = false;
    /**
     * Filled during getView, so getFirstDay returns null and getFirstDayPosition returns 0 until a
     * type-0 cell has been bound.
     */
    private DateBean firstDay;
    private int firstDayPosition;

    public CalendarAdapter(Context context, int day, int year, int month) {
        this.context = context;
        this.dateBeans = this.specialCalendar.getCalendarDays(year, month, day);
        // The initial selection is today's position from the calendar. A value of 0 is later
        // treated by getView as a request to pick the first active day.
        this.selectedPosition = this.specialCalendar.todayPosition;
    }

    @Override
    public int getCount() {
        return dateBeans.length;
    }

    @Override
    public Object getItem(int i) {
        return dateBeans[i];
    }

    public DateBean getFirstDay() {
        return firstDay;
    }

    public int getFirstDayPosition() {
        return firstDayPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DateBean dateBean = dateBeans[position];
        // A fresh Calendar per cell, used only to pull the day of month out of the bean's Date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateBean.getDate());
        holder.dateText.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        if (dateBean.getType() == 0) {
            // Set only from the first type-0 cell that gets bound, and never reset afterward.
            if (firstDay == null) {
                firstDay = dateBean;
                firstDayPosition = position;
            }

            //选中位置为0时，初次定位到第一个有效日期
            if(selectedPosition==0&&!positionSet){
                selectedPosition=position;
                positionSet=true;
            }

            holder.dateText.setVisibility(View.VISIBLE);
            holder.pointView.setVisibility(View.VISIBLE);
            holder.dateText.setEnabled(true);
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.dateText.setVisibility(View.GONE);
            holder.pointView.setVisibility(View.INVISIBLE);
            holder.dateText.setEnabled(false);
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.calendar_text_color_disable));
        }

        // Selection styling takes precedence over the all-day background. No highlight is drawn
        // until firstDay exists, even if selectedPosition matches.
        if (firstDay != null && selectedPosition == position) {
            holder.dateText.setBackgroundResource(R.drawable.calendar_item_bg);
            holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else if (dateBean.isAllDay()) {
            holder.dateText.setBackgroundResource(R.drawable.calendar_item_today_bg);
        } else {
            holder.dateText.setBackgroundResource(android.R.color.transparent);
        }

        if (dateBean.isRecurring()) {
            holder.pointView.setImageResource(R.drawable.calendar_item_point);
        } else {
            holder.pointView.setImageDrawable(null);
        }

        // Runs last, so a future date gets grey text even when selected, overriding the white or
        // black set above, and its dot is hidden. Example: a selected cell dated tomorrow keeps
        // the selected background but shows grey text.
        if(dateBean.getDate().getTime()>System.currentTimeMillis()){
            try {
                holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                holder.pointView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
        }
        return convertView;
    }

    /**
     * Rebinds the whole grid so both the old and the new selected cells are restyled.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    /**
     * Each bean's date is formatted as yyyy-MM-dd and looked up in the list, so entries must use
     * exactly that format. Flags are only set, never cleared, and a null or empty list skips the
     * refresh.
     */
    public void markEvents(List<String> dates) {
        if (dates != null && dates.size() > 0) {
            for (DateBean date : dateBeans) {
                if (dates.contains(OtherUtils.formatDate(date.getDate(), "yyyy-MM-dd"))) {
                    date.setRecurring(true);
                }
            }

            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {

        TextView dateText;
        ImageView pointView;

        public ViewHolder(View view) {
            dateText = view.findViewById(R.id.tx_date);
            pointView = view.findViewById(R.id.imv_point);
        }
    }
}
