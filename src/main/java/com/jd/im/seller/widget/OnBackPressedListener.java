/*
 * Callback for a back press, run by YearMonthPickerDialog before its own back handling.
 */
package com.jd.im.seller.widget;

public interface OnBackPressedListener {
    public void onBackPressed();
}
