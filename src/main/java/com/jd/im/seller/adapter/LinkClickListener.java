/*
 * Opens the first link in a message's HTML: it finds the first href, shows its target in a toast
 * and starts a VIEW intent for it.
 */
package com.jd.im.seller.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class LinkClickListener implements View.OnClickListener {
    final ChatMessageAdapter owner;
    private final String html;

    LinkClickListener(ChatMessageAdapter owner, String html) {
        this.owner = owner;
        this.html = html;
    }

    @Override
    public void onClick(View v) {
        int start = this.html.indexOf("<a href=\"");
        if (start > -1) {
            // 9 is the length of <a href=" so the URL begins there; for <a href="abc"> start is 0,
            // end is 12 and the URL is abc.
            int end = this.html.indexOf("\"", start + 9);
            if (end > start) {
                Toast.makeText(this.owner.context, this.html.substring(start + 9, end), Toast.LENGTH_SHORT).show();
                // If no activity accepts the intent, startActivity throws and a load-failed toast
                // is shown instead.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(this.html.substring(start + 9, end)));
                    this.owner.context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this.owner.context, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
