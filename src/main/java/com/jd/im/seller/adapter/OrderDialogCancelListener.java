/*
 * Cancelling the verification dialog, for instance with back, stops the adapter's pending token
 * request through cancelVerify.
 */
package com.jd.im.seller.adapter;

import android.content.DialogInterface;

/**
 * 验证对话框取消事件。
 */
class OrderDialogCancelListener implements DialogInterface.OnCancelListener {

	final OrderListAdapter owner;
	
	OrderDialogCancelListener(OrderListAdapter owner){
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.cancelVerify();
	}
}
