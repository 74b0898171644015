/*
 * Lists system notices, one UserProfile per row: region becomes the title, nickname the time, and
 * signature, read as HTML, the content. addNotice adds to the front, replaceItems swaps the list,
 * and both redraw through notifyDataSetChanged. getView reuses a row along with its
 * SystemNoticeHolder tag, then replaces URLSpans in the content with SystemNoticeLinkSpans.
 */
package com.jd.im.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.entity.UserProfile;

import java.util.List;

@SuppressLint("HandlerLeak")
public class SystemNoticeAdapter extends BaseDataAdapter {
    Context context;
    private List items;
    private LayoutInflater inflater;

    public SystemNoticeAdapter(Context context, List items) {
        super(context, items);

        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A position outside 0 to getCount minus one returns null.
     */
    public UserProfile getNoticeAt(int position) {
        if (0 <= position && position < getCount())
            return (UserProfile) this.items.get(position);
        return null;
    }

    /**
     * Inserting at index 0 shifts earlier notices down one place, so position-based ids change.
     * Null items or a null list are ignored.
     */
    public  void addNotice(UserProfile o) {
        if (this.items != null && o != null) {
            this.items.add(0, o);
            notifyDataSetChanged();
        }
    }

    /**
     * The old list is cleared before the swap; the list already held is kept as it is.
     */
    public void replaceItems(List items) {
        if (this.items != items)
            this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return getNoticeAt(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        UserProfile notice = null;

        SystemNoticeHolder holder = null;
        View v = convertView;
        if (v == null) {
            v = this.inflater.inflate(R.layout.system_notice_activity_item, null);
            holder = new SystemNoticeHolder(this);
        } else {
            holder = (SystemNoticeHolder) v.getTag();
        }

        // Runs for new and recycled rows, so the views are looked up again on each call.
        if (holder != null) {
            holder.timeView = ((TextView) v.findViewById(R.id.tv_system_notice_item_create_time));
            holder.contentView = ((TextView) v.findViewById(R.id.tv_system_notice_item_content));
            holder.titleView = ((TextView) v.findViewById(R.id.tv_system_notice_item_title));
            v.setTag(holder);
        }
        notice = (UserProfile) this.items.get(position);

        if (notice != null) {
        	holder.titleView.setText(notice.region);
            holder.timeView.setText(notice.nickname);

            // signature is parsed by Html.fromHtml, so anchor tags become URLSpans that the block
            // below can rewrite. For example, an anchor around "here" yields one URLSpan over
            // those four characters.
            if (notice.birthday != null) {
                holder.contentView.setText(Html.fromHtml(notice.signature));
            } else {
                holder.contentView.setText(Html.fromHtml(notice.signature));
            }

            //增加超链接
            CharSequence text = holder.contentView.getText();
            // Only Spannable text is rewritten. URLSpans are read first, then a copy is stripped
            // of all spans, including bold or other HTML styling. Each link is restored as a
            // SystemNoticeLinkSpan on its old range.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) holder.contentView.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();//should clear old spans
                for (URLSpan url : urls) {
                    SystemNoticeLinkSpan linkSpan = new SystemNoticeLinkSpan(this, url.getURL());
                    style.setSpan(linkSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.contentView.setText(style);
            } 
        }

        return v;
    }


}
