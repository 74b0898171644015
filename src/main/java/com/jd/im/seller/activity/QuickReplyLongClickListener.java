/*
 * On a long press in the quick reply list, stores the item's MSG_NAME value in the activity's
 * headerText. Each item must be a map holding that key, or the toString call fails. Returning
 * false reports the long press as not consumed.
 */
package com.jd.im.seller.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class QuickReplyLongClickListener implements AdapterView.OnItemLongClickListener {
    final QuickReplyActivity activity;

    QuickReplyLongClickListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("Item LONG clicked. Position:" + position);
        activity.headerText = ((Map<String, Object>) parent.getItemAtPosition(position)).get("MSG_NAME").toString();
        return false;
    }
}
