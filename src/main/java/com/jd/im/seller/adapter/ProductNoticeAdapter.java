/*
 * Lists product notifications, one MessageEntity per row. addNotice puts new items first,
 * replaceItems swaps the list, and each change redraws through notifyDataSetChanged. getView
 * reuses a row along with its ProductNoticeHolder tag and chooses a title from the pair of time
 * and status. It then shows receiver and content and replaces URLSpans in the content with
 * ProductNoticeLinkSpans.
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
import com.jd.im.seller.entity.MessageEntity;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ProductNoticeAdapter extends BaseDataAdapter {
    Context context;
    private List items;
    private LayoutInflater inflater;

    public ProductNoticeAdapter(Context context, List items) {
        super(context, items);

        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns null for a position outside 0 to getCount minus one, rather than throwing.
     */
    public MessageEntity getNoticeAt(int position) {
        if (0 <= position && position < getCount())
            return (MessageEntity) this.items.get(position);
        return null;
    }

    /**
     * Newest first: adding at index 0 moves every earlier notice one position down, so
     * position-based ids shift. Null items and a null list are skipped.
     */
    public  void addNotice(MessageEntity o) {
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
        MessageEntity notice = null;

        ProductNoticeHolder holder = null;
        View v = convertView;
        if (v == null) {
            v = this.inflater.inflate(R.layout.product_notice_activity_item, null);
            holder = new ProductNoticeHolder(this);
        } else {
            holder = (ProductNoticeHolder) v.getTag();
        }

        // Runs for both fresh and recycled rows, so the views are looked up again each time.
        if (holder != null) {
            holder.timeView = ((TextView) v.findViewById(R.id.tv_product_item_create_time));
            holder.contentView = ((TextView) v.findViewById(R.id.tv_product_item_content));
            holder.titleView = ((TextView) v.findViewById(R.id.tv_product_item_title));
            v.setTag(holder);
        }
        notice = (MessageEntity) this.items.get(position);

        if (notice != null) {
        	// Switching on a null boxed value throws, so a null time skips the switch and shows
        	// msgId as the title.
        	if (notice.time == null) {
        		holder.titleView.setText(notice.msgId);
        	} else {
        	// time picks a group, and status picks the label inside it. Any combination without
        	// its own case falls back to msgId as the title. For example, time 4 with status 31
        	// gets its fixed label, while time 4 with status 40, or time 5 with any status, shows
        	// msgId.
        	switch (notice.time) {
            // Group 3 has a label only for status 20.
            case 3:
            	switch (notice.status) {
            	case 20 /*价格门*/:
            		holder.titleView.setText("【价格门】");
            		break;
            	default:
            		holder.titleView.setText(notice.msgId);
            		break;
            	}
                break;
            // Group 4 labels statuses 30 through 36, one label each.
            case 4:
            	switch (notice.status) {
        		case 30 /*退款*/:
            		holder.titleView.setText("【退款】");
            		break;
            	case 31 /*待处理工单*/:
            		holder.titleView.setText("【待处理工单】");
            		break;
                case 32 /*超时没处理工单*/:
                	holder.titleView.setText("【超时没处理工单】");
                	break;
                case 33 /*待审核自主售后消息*/:
                	holder.titleView.setText("【待审核自主售后消息】");
                	break;
                case 34 /*即将超时收货自主售后消息*/:
                	holder.titleView.setText("【即将超时收货自主售后消息】");
                	break;
                case 35 /*待处理自主售后消息*/:
                	holder.titleView.setText("【待处理自主售后消息】");
                	break;
                case 36 /*即将超时处理自主售后消息*/:
                	holder.titleView.setText("【即将超时处理自主售后消息】");
                	break;
                default:
                	holder.titleView.setText(notice.msgId);
                	break;
            	}
                break;
            // Group 2 labels statuses 10 and 11.
            case 2:
            	switch (notice.status) {
            	case 10:
            		holder.titleView.setText("【京东价修改】");
            		break;
            	case 11:
            		holder.titleView.setText("【促销价修改】");
            		break;
            	default:
            		holder.titleView.setText(notice.msgId);
            		break;
            	}
                break;
            default:
            	holder.titleView.setText(notice.msgId);
            	break;
            }
        	}

            // receiver fills the time view and content fills the body, whichever title branch ran.
            holder.timeView.setText(notice.receiver);
            holder.contentView.setText(notice.content);

            //增加超链接
            CharSequence text = holder.contentView.getText();
            // Only Spannable text is rewritten. Its URLSpans are read first, then a copy is
            // stripped of all spans, so any other styling in the content is dropped. Each link is
            // put back as a ProductNoticeLinkSpan over its old start and end.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) holder.contentView.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();//should clear old spans
                for (URLSpan url : urls) {
                    ProductNoticeLinkSpan linkSpan = new ProductNoticeLinkSpan(this, url.getURL());
                    // With EXCLUSIVE_INCLUSIVE, text inserted at the link's end extends the link,
                    // but text inserted at its start does not.
                    style.setSpan(linkSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.contentView.setText(style);
            } 
        }

        return v;
    }


}
