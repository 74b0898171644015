/*
 * Handles a dialog button by dismissing the dialog. The button index is ignored, so the same
 * handler would work for any button.
 */
package com.jd.im.seller.fragment;

import android.content.DialogInterface;

/**
 * Cancel action of the clear dialog. It closes the dialog and changes nothing.
 */
class ClearConversationCancelListener implements DialogInterface.OnClickListener{

    final RecentChatFragment fragment;

    ClearConversationCancelListener(RecentChatFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
