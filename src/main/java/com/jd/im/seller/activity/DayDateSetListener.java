/*
 * Date-picker callback for the day tab of JosOperationStateInfoActivity. It writes the chosen
 * year, month and day into the activity's shared dayCalendar, then asks the activity to redraw
 * that tab.
 */
package com.jd.im.seller.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DayDateSetListener implements DatePickerDialog.OnDateSetListener {
    final JosOperationStateInfoActivity activity;

    DayDateSetListener(JosOperationStateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker and Calendar both count months from 0, so monthOfYear is stored unchanged.
        // Then the day tab is redrawn.
        activity.dayCalendar.set(Calendar.YEAR, year);
        activity.dayCalendar.set(Calendar.MONTH, monthOfYear);
        activity.dayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The redraw runs only after all three fields are set, so showDayTab sees the whole new
        // date at once.
        activity.showDayTab();
    }
}
