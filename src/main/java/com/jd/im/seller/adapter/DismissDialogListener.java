/*
 * Dialog button handler that only closes the dialog, whichever button was pressed.
 */
package com.jd.im.seller.adapter;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final ChatMessageAdapter owner;

    DismissDialogListener(ChatMessageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
