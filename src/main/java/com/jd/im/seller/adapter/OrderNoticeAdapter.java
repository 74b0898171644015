/*
 * Shows order notifications in a list, one ContactEntity per row, with items added through
 * addNotice placed first. getView reuses a row view along with its OrderNoticeHolder tag and picks
 * a title label from groupId. It then writes phone and address into the time and content views and
 * swaps any URLSpans in the content for OrderNoticeLinkSpans. addNotice and replaceItems change
 * the same items list that getCount and getView read, and each calls notifyDataSetChanged so the
 * list redraws.
 */
package com.jd.im.seller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.im.seller.R;
import com.jd.im.seller.entity.ContactEntity;

import java.util.List;

@SuppressLint("HandlerLeak")
public class OrderNoticeAdapter extends BaseDataAdapter {
    Context context;
    private List items;
    private LayoutInflater inflater;

    public OrderNoticeAdapter(Context context, List items) {
        super(context, items);

        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Bounds-checked lookup: a position below zero, or at or past getCount, returns null instead
     * of throwing.
     */
    public ContactEntity getNoticeAt(int position) {
        if (0 <= position && position < getCount())
            return (ContactEntity) this.items.get(position);
        return null;
    }

    /**
     * Inserting at index 0 shifts every existing notice down one position, so positions and the
     * ids from getItemId change with each add. A null item or a null list is ignored.
     */
    public  void addNotice(ContactEntity o) {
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
        ContactEntity notice = null;

        OrderNoticeHolder holder = null;
        View v = convertView;
        if (v == null) {
            v = this.inflater.inflate(R.layout.order_notice_activity_item, null);
            holder = new OrderNoticeHolder(this);
        } else {
            holder = (OrderNoticeHolder) v.getTag();
        }

        // Runs for new and recycled rows alike, so the three views are looked up again on every
        // call.
        if (holder != null) {
            holder.timeView = ((TextView) v.findViewById(R.id.tv_order_item_create_time));
            holder.contentView = ((TextView) v.findViewById(R.id.tv_order_item_content));
            holder.titleView = ((TextView) v.findViewById(R.id.tv_order_item_title));
            v.setTag(holder);
        }
        notice = (ContactEntity) this.items.get(position);

        if (notice != null) {
            // groupId 1, 2 and 3 each get their own bracketed title. Any other value, such as 7,
            // gets the fallback title.
            switch (notice.groupId) {
            case 1:
                holder.titleView.setText("【新订单】");
                break;
            case 2:
                holder.titleView.setText("【删除订单】");
                break;
            case 3:
                holder.titleView.setText("【锁定订单】");
                break;
            default:
            	holder.titleView.setText("【未知类型订单通知】");

            	break;
            }

            holder.timeView.setText(notice.phone);
            holder.contentView.setText(notice.address);

            //增加超链接
            CharSequence text = holder.contentView.getText();
            // Runs only when the view holds its text as Spannable. The URLSpans are collected
            // first, then all spans are dropped from a copy. Each URL is put back as an
            // OrderNoticeLinkSpan over the same start and end, so a link over characters 5 to 20
            // keeps that range.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) holder.contentView.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();//should clear old spans
                for (URLSpan url : urls) {
                    OrderNoticeLinkSpan linkSpan = new OrderNoticeLinkSpan(this, url.getURL());
                    style.setSpan(linkSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.contentView.setText(style);
            } 
        }

        return v;
    }


}
