/*
 * Date-picker callback for the month tab of JosOperationStateInfoActivity. It takes the same path
 * as the day listener, but writes into monthCalendar, which showMonthTab then draws from.
 */
package com.jd.im.seller.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class MonthDateSetListener implements DatePickerDialog.OnDateSetListener {
    final JosOperationStateInfoActivity activity;

    MonthDateSetListener(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Months from DatePicker are 0-based like Calendar.MONTH. This sets monthCalendar and
        // redraws the month tab.
        activity.monthCalendar.set(Calendar.YEAR, year);
        activity.monthCalendar.set(Calendar.MONTH, monthOfYear);
        // The day of month is stored as well, so monthCalendar holds exactly the picked date and
        // not a leftover day.
        activity.monthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        activity.showMonthTab();
    }
}
