package com.student.ischool.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker for birthdays and exam dates: no date after today can be picked, and the title
 * shows the picked date as y-m-d instead of the system's long form.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        updateTitle(year, month, day);
    }

    private void updateTitle(int year, int month, int day) {
        setTitle(year + "-" + (month + 1) + "-" + day);
    }
}
