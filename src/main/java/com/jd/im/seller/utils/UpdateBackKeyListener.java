/*
 * Swallows the back key's down event for the update choice dialog, letting every other key and the
 * up event through.
 */
package com.jd.im.seller.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

class UpdateBackKeyListener implements DialogInterface.OnKeyListener {

    // 父容器
    final UpdateActionRunnable owner;

    UpdateBackKeyListener(UpdateActionRunnable owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
    }

}
