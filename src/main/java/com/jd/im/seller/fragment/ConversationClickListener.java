/*
 * Opens a chat screen for the tapped recent conversation by building a UserEntity from the row and
 * any stored user record, then passing it to ChatActivity under the "user" extra.
 */
package com.jd.im.seller.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jd.im.seller.activity.ChatActivity;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.RecentChatEntity;
import com.jd.im.seller.entity.UserEntity;

class ConversationClickListener implements AdapterView.OnItemClickListener{

    final RecentChatFragment fragment;

    ConversationClickListener(RecentChatFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        RecentChatEntity conversation = (RecentChatEntity) parent.getItemAtPosition(position);

        String pin;
        // For an incoming row (isComMsg) the other party is the sender, otherwise the recipient;
        // e.g. a row from A to B with isComMsg false gives pin B.
        if (conversation.isComMsg) {
            pin = conversation.getFrom();
        }else{
            pin = conversation.getTo();
        }

        UserEntity user = new UserEntity();
        user.setPin(pin);
        // The pin doubles as display name unless the database holds a non-empty name for that pin.
        user.setName(pin);
        UserEntity record = SellerDbHelper.getInstance().getUser(pin);
        if (record != null && !TextUtils.isEmpty(record.getName())) {
            user.setName(record.getName());
        }
        user.setImg(conversation.getImg());
        user.sid = conversation.sid;
        user.isWaiter = conversation.muted;
        user.presence = conversation.unread;
        Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("user", user);
        fragment.startActivity(intent);
    }
}
