/*
 * Date picker dialog cut down to year and month. After show it finds the DatePicker in the window
 * and hides its day column through a private field, and it keeps the title in step as year年month月.
 * The positive button reads 查询 and reports through DatePickerDialog's own click handling, while
 * the negative button gets an empty label. A back-press listener can run before the dialog's own
 * back handling.
 */
package com.jd.im.seller.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class YearMonthPickerDialog extends DatePickerDialog {

	private OnBackPressedListener backPressListener;

	public YearMonthPickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		// monthOfYear is zero-based, so 0 shows as 1月.
		setTitle(year + "年" + (monthOfYear + 1) + "月");
		this.setButton(BUTTON_POSITIVE, "查询", this);
        // AlertDialog hides a button whose label is empty, so no negative button is shown.
        this.setButton(BUTTON_NEGATIVE, "", this);
	}
	

	/**
	 * 查找DatePicker
	 * 
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			// Searches depth-first in child order; the first DatePicker found wins, and the result
			// is null if there is none or group is null.
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * 点击返回键
	 * 
	 * @param listener
	 */
	public void setBackPressListener(OnBackPressedListener listener) {
		this.backPressListener = listener;
	}

	@Override
	public void onBackPressed() {
		// The listener, when set, runs before the dialog's own back handling.
		if (backPressListener != null) {
			backPressListener.onBackPressed();
		}
		super.onBackPressed();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month,
			int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		// Keeps the title in step as the user scrolls the spinners.
		setTitle(year + "年" + (month + 1) + "月");
	}

	@Override
	protected void onStop() {
		// The empty body skips DatePickerDialog's onStop handling entirely.
		;
	}

    @Override
    public void show() {
        super.show();
        // The dialog's content is installed during show, so the search has to come after
        // super.show().
        DatePicker dp = findDatePicker((ViewGroup) getWindow().getDecorView());
        if (dp != null) {
            Class<?> dpClass = dp.getClass();

            try {
                // Build.VERSION.SDK is a string, hence the parse. The code reads the field
                // mDaySpinner above level 14 and mDayPicker otherwise, and treats either as a
                // LinearLayout.
                if (Integer.valueOf(Build.VERSION.SDK) > 14) {
                    Field mDaySpinner = dpClass.getDeclaredField("mDaySpinner");
                    mDaySpinner.setAccessible(true);

                    ((LinearLayout) mDaySpinner.get(dp)).setVisibility(View.GONE);

                } else {
                    Field mDaySpinner = dpClass.getDeclaredField("mDayPicker");
                    mDaySpinner.setAccessible(true);

                    ((LinearLayout) mDaySpinner.get(dp)).setVisibility(View.GONE);

                }

            } catch (SecurityException e) {
                // Reflection failures are only printed; the dialog still shows, with the day
                // column visible.
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


}
