/*
 * A DatePickerDialog that passes each Back press to an optional listener and then runs the
 * standard handling, which cancels the dialog when it is cancelable.
 */
package com.jd.im.seller.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog for the query day; the dialog listener hears Back before the dialog's own
 * back handling.
 */
public class QueryDatePickerDialog extends DatePickerDialog {

	private OnBackPressedListener dialogListener;

	public QueryDatePickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	/**
	 * 点击返回键
	 * 
	 * @param listener
	 */
	public void setDialogListener(OnBackPressedListener listener) {
		this.dialogListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (dialogListener != null) {
			dialogListener.onBackPressed();
		}
		// super runs after the listener in every case, so the listener can observe Back but cannot
		// stop the standard handling.
		super.onBackPressed();
	}
}
