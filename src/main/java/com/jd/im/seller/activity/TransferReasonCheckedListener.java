/*
 * Records the transfer reason picked in a radio group. Each of the first five options copies its
 * string resource into reason. The sixth sets otherSelected and shows otherContainer instead.
 */
package com.jd.im.seller.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.jd.im.seller.R;
import com.jd.im.seller.utils.KeyboardUtils;

class TransferReasonCheckedListener implements RadioGroup.OnCheckedChangeListener{
	final TransferReasonActivity activity;

	TransferReasonCheckedListener(TransferReasonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Resets the state first, so that moving away from the sixth option hides otherContainer
		// and clears the flag; the sixth case turns both back on.
		activity.otherContainer.setVisibility(View.GONE);
		activity.otherSelected = false;
		// The keyboard is left up only for the sixth option, the one that reveals otherContainer.
		if (checkedId != R.id.rb_tansfer_reason_6)
			KeyboardUtils.hideKeyboard(activity, group);
		switch (checkedId) {
		case R.id.rb_tansfer_reason_1:
			activity.reason = activity.getString(R.string.transfer_reason_1);
			break;
		case R.id.rb_tansfer_reason_2:
			activity.reason = activity.getString(R.string.transfer_reason_2);
			break;
		case R.id.rb_tansfer_reason_3:
			activity.reason = activity.getString(R.string.transfer_reason_3);
			break;
		case R.id.rb_tansfer_reason_4:
			activity.reason = activity.getString(R.string.transfer_reason_4);
			break;
		case R.id.rb_tansfer_reason_5:
			activity.reason = activity.getString(R.string.transfer_reason_5);
			break;
		// reason is not assigned here, so it keeps the value from the last fixed option picked, or
		// its earlier value.
		case R.id.rb_tansfer_reason_6:
			activity.otherSelected = true;
			activity.otherContainer.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
}
