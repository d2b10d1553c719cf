/*
 * Both constructors only forward to DatePickerDialog. The one change is that picker changes no
 * longer reach the superclass's onDateChanged. The OnDateSetListener passed in is still handled by
 * the superclass as before.
 */
package com.eltaria.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context,
                              OnDateSetListener callBack,
                              int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public MyDatePickerDialog(Context context,
                              int theme,
                              OnDateSetListener listener,
                              int year,
                              int month,
                              int dayOfMonth) {
        super(context, theme, listener, year, month, dayOfMonth);
    }


    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // 空实现，不执行父类更新选中日期的方法
    }
}
