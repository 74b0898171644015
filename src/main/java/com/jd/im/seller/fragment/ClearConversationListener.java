/*
 * Handles the confirm button of the clear-conversations dialog: it wipes stored user data, reloads
 * the fragment's list, then refreshes unread counts, session count and the chat badge.
 */
package com.jd.im.seller.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.database.SellerDbHelper;

class ClearConversationListener implements DialogInterface.OnClickListener{

    final RecentChatFragment fragment;

    ClearConversationListener(RecentChatFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SellerDbHelper.getInstance().clearUserData();
        // The list is reloaded from the database only after the wipe, so the adapter is notified
        // with the emptied state.
        fragment.refreshConversations();
        fragment.adapter.notifyDataSetChanged();
        Toast.makeText(fragment.getActivity(), "操作完成", Toast.LENGTH_SHORT).show();
        fragment.application.sendRefreshUnreadCounts(1);
        SessionManager.getInstance().refreshSessionCount();
        fragment.activity.updateChatBadge();
    }
}
