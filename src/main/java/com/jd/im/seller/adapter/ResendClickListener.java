/*
 * Asks for confirmation before resending: a click opens the owner's confirm dialog with the
 * message and its list position.
 */
package com.jd.im.seller.adapter;

import android.view.View;

import com.jd.im.seller.message.SendWebMessage;

class ResendClickListener implements View.OnClickListener {
    final ChatMessageAdapter owner;
    private final SendWebMessage message;
    /**
     * Captured when the listener is made; it must still index this message when the click happens.
     */
    private final int position;

    ResendClickListener(ChatMessageAdapter owner,
                        int position, SendWebMessage message) {
        this.owner = owner;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        this.owner
                .showConfirmDialog("重发", "确认重发该消息",
                        position, message);
    }

}
