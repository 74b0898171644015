/*
 * Resends a message after confirmation. Without a network it only shows a toast and leaves the
 * dialog open. Otherwise it moves the message to the end of the adapter's list with a reset
 * status, a fresh recipient and time, replaces its database row, scrolls to it and sends it.
 */
package com.jd.im.seller.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.server.FileUploadTask;
import com.jd.im.seller.utils.DateUtils;
import com.jd.im.seller.utils.SettingsStore;

/**
 * @Description: 重发消息对话框回调
 */
class ResendDialogListener implements DialogInterface.OnClickListener {

    final ChatMessageAdapter owner;
    private final int position;
    private final SendWebMessage message;

    ResendDialogListener(ChatMessageAdapter owner, int position, SendWebMessage message) {
        this.owner = owner;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read only for the recipient written into the message below.
        SettingsStore store = new SettingsStore(owner.context,
                ChatConfig.userKey);
        if (!BaseApplication.isNetworkAvailable(owner.context)) {
            Toast.makeText(owner.context, "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT)
                    .show();
        } else {
            dialog.dismiss();
            // position must still point at this message in owner.messages.
            owner.messages.remove(position);
            // Status, recipient and time are all reset before the save and before the list
            // refresh.
            message.sendStatus = 0;
            message.to = store.getTo();
            message.datetime = DateUtils.getCurrentTime();
            // Appended after the removal above, so the message ends up last. Its timestamp is then
            // replaced by the value saveMessage returns, which a later resend deletes by.
            owner.messages.add(message);
            // 如果该条消息存在于数据库中，则先删除
            if (-1 != message.timestamp) {
                SellerDbHelper.getInstance().deleteMsg(String.valueOf(message.timestamp));
            }
            // 保存已发送的消息
            message.timestamp = SellerDbHelper.getInstance().saveMessage(message);
            owner.notifyDataSetChanged();
            // 重发消息刷新
            owner.listView.setSelection(owner.getCount() - 1);
            // displayType 1 goes out through app.sendMessageToService; every other type is handed to
            // FileUploadTask.
            if (message.displayType != 1) {
                new FileUploadTask(null).execute(message);
            } else {
                // 如果消息内容是字符串 发送消息
                if (message.content instanceof String) {
                    owner.app.sendMessageToService(message);
                } else {
                    SendWebMessage sms = new SendWebMessage(message);
                    // The String form of the content is set on a new SendWebMessage built from the
                    // message, not on the message itself.
                    sms.content = sms.content.toString();
                    owner.app.sendMessageToService(sms);
                }

            }

        }
    }

}
