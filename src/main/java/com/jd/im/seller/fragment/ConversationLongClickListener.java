/*
 * Remembers the long-pressed conversation in the fragment before the context menu is built.
 */
package com.jd.im.seller.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.jd.im.seller.entity.RecentChatEntity;

class ConversationLongClickListener implements AdapterView.OnItemLongClickListener {

    final RecentChatFragment fragment;

    ConversationLongClickListener(RecentChatFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        fragment.selectedConversation = (RecentChatEntity) parent.getItemAtPosition(position);
        // Returning false lets the list go on to open its context menu, whose builder reads
        // selectedConversation.
        return false;
    }
}
