package com.jd.im.seller.activity;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

class OrdersInfoFilterMenuListener implements View.OnClickListener {
    final JosOrdersInfoActivity activity;

    OrdersInfoFilterMenuListener(JosOrdersInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Shows the status filter dialog, positioned from the window's top-left corner below the
        // tapped view.
        Window dialogWindow = activity.stateDialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // The dialog sits at x 0, one view height below the view: a bottom of 120 and a height of
        // 40 give y = 160.
        lp.y = v.getBottom() + v.getHeight();
        dialogWindow.setAttributes(lp);
        // A touch outside the dialog closes it.
        activity.stateDialog.setCanceledOnTouchOutside(true);
        activity.stateDialog.show();
    }
}
