/*
 * Static helpers that build Android dialogs from a context, a title, a message and button
 * listeners. The two progress-style helpers return an unshown Dialog with a custom style and
 * layout, and leave show() to the caller. The AlertDialog helpers build and show the dialog in one
 * call.
 */
package com.jd.im.seller.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.widget.TextView;

import com.jd.im.seller.R;

/**
 * 创建Dialog 工具类
 * 
 */
public class DialogUtils {

	/**
	 * 获取自定义dialog
	 */
	public static Dialog showProgressDialog(Context context, int layoutRes) {
		// Only created, not shown, so callers must call show() on the result.
		Dialog progressDialog = new Dialog(context, R.style.CustomProgressDialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setContentView(layoutRes);
		progressDialog.getWindow();

		return progressDialog;
	}

	/**
	 * 获取dialog
	 */
	public static Dialog showLoadingDialog(Context context, String msg) {
		Dialog progressDialog = new Dialog(context, R.style.dialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setContentView(R.layout.dialog_layout);
		// The width is 70% of the screen width, truncated to an int. For a 1080-pixel screen, 0.7
		// * 1080 gives 756.
		progressDialog.getWindow().getAttributes().width = (int) (0.7 * DeviceInfo
				.getScreenWidth(context));
		TextView tv_msg = (TextView) progressDialog.findViewById(R.id.tvLoad);
		// Null or empty text falls back to the default sending-request string resource.
		if (msg == null || msg.length() == 0) {
			tv_msg.setText(R.string.sending_request);
		} else {
			tv_msg.setText(msg);
		}
		return progressDialog;
	}

	public static Dialog showUpdateTipDialog(Context context, String msg,
			OnClickListener onClickListener) {

		// Builder.show() creates the dialog, shows it and returns it, so the caller can dismiss it
		// later.
		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.update_tip))
				.setMessage(msg)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(context.getString(R.string.ok),
						onClickListener).show();

	}

	public static Dialog showConfirmDialog(Context context, String title,
			String msg, String confirmMessage,
			OnClickListener onClickListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(confirmMessage, onClickListener).show();

	}

	public static Dialog showChoiceDialog(Context context, String title,
			String msg, String postiveText,
			OnClickListener positiveClickListener, String negitiveText,
			OnClickListener negitiveClickListener,
			OnCancelListener onCancelListener,
			OnKeyListener onKeyListener) {
		// Not cancelable, so back presses and outside touches do not cancel it. onCancelListener
		// then fires only on an explicit cancel(), while onKeyListener still receives key events.
		return new AlertDialog.Builder(context).setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(postiveText, positiveClickListener)
				.setNegativeButton(negitiveText, negitiveClickListener)
				.setOnCancelListener(onCancelListener)
				.setOnKeyListener(onKeyListener)
				.show();
	}

	/**
	 * 只有一个确定按钮的提示dialog
	 */
	public static void showMessageDialog(Context context, String title,
			String msg) {
		// A null listener makes the button simply close the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(
				title).setMessage(msg).setPositiveButton("确定", null);
		builder.create().show();
	}

	/**
	 * 将两个两个按钮的dialog统一行为
	 */
	public static void showTwoButtonDialog(Context context, String title,
			String message, String positiveButton,
			String neigativeButton, OnClickListener positiveFun,
			OnClickListener negitiveFun) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButton, positiveFun);
		builder.setNegativeButton(neigativeButton, negitiveFun);
		builder.create().show();

	}

	/**
	 * 获取自定义版本更新dialog
	 */
	public static Dialog showUpdateTipDialogWithCancel(Context context, String msg,
			OnClickListener onClickListener) {
		// The Cancel button has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.update_tip))
				.setMessage(msg)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(context.getString(R.string.ok),
						onClickListener)
				.setNegativeButton(context.getString(R.string.cancel), null)
				.show();

	}
}
