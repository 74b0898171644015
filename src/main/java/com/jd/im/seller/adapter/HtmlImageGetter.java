/*
 * Supplies images for Html-rendered messages. It fetches each source URL over HTTP with a fresh
 * client, decodes the stream into a bitmap and wraps it in a drawable sized to the bitmap's
 * pixels. The request runs on whatever thread calls getDrawable, which blocks until the download
 * ends.
 */
package com.jd.im.seller.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class HtmlImageGetter implements Html.ImageGetter {

    final ChatMessageAdapter owner;

    HtmlImageGetter(ChatMessageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        DefaultHttpClient client = new DefaultHttpClient();
        // Any request or decode error is printed and swallowed; the drawable is null if it had not
        // been built yet.
        try {
            Bitmap bm = BitmapFactory.decodeStream(client.execute(new HttpGet(source)).getEntity()
                    .getContent());
            drawable = new BitmapDrawable(this.owner.context.getResources(), bm);
            drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection and its socket, whether the image decoded or not.
            client.getConnectionManager().shutdown();
        }
        return drawable;
    }
}
