package com.jd.im.seller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.im.seller.BaseApplication;
import com.jd.im.seller.MessageHandler;
import com.jd.im.seller.R;
import com.jd.im.seller.activity.AfterSaleNoticeActivity;
import com.jd.im.seller.activity.OrderNoticeActivity;
import com.jd.im.seller.activity.ProductNoticeActivity;
import com.jd.im.seller.activity.SystemNoticeActivity;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.ContactEntity;
import com.jd.im.seller.entity.MessageEntity;
import com.jd.im.seller.entity.UserProfile;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.HistoryMessage;
import com.jd.im.seller.message.OrderNoticeMessage;
import com.jd.im.seller.message.UnifiedNoticeMessage;
import com.jd.im.seller.utils.Logger;

public class MessageCenterFragment extends Fragment implements MessageHandler {
    private final String TAG = MessageCenterFragment.class.getSimpleName();

    private BaseApplication app;
    private View systemLayout;
    private TextView systemTitle;
    private TextView systemContent;
    private TextView systemTime;
    private TextView unreadSystemBadge;

    private View productLayout;
    private TextView productTitle;
    private TextView productContent;
    private TextView unreadProductBadge;
    private TextView productTime;

    private View orderLayout;
    private TextView orderTitle;
    private TextView orderContent;
    private TextView unreadOrderBadge;
    private TextView orderTime;

    private View afterSaleLayout;
    private TextView afterSaleTitle;
    private TextView afterSaleContent;
    private TextView unreadAfterSaleBadge;
    private TextView afterSaleTime;

    private UserProfile systemNotice;
    private MessageEntity priceNotice;
    private ContactEntity orderNotice;
    private MessageEntity afterSaleNotice;
    private int unreadSystemCount, unreadProductCount, unreadOrderCount, unreadAfterSaleCount;

    final void openAfterSaleNotices() {
        Intent aftersale = new Intent(getActivity(), AfterSaleNoticeActivity.class);
        startActivity(aftersale);
    }

    private void refreshSystemUnread() {
        unreadSystemCount = SellerDbHelper.getInstance().getSystemUnreadCount();
        if (unreadSystemCount > 0) {
            unreadSystemBadge.setVisibility(View.VISIBLE);
            if (unreadSystemCount < 99) {
                unreadSystemBadge.setText(unreadSystemCount + "");
            } else {
                unreadSystemBadge.setText("99+");
            }
        } else {
            unreadSystemBadge.setVisibility(View.GONE);
        }
    }

    private void refreshProductUnread() {
        unreadProductCount = SellerDbHelper.getInstance().getProductUnreadCount();
        if (unreadProductCount > 0) {
            unreadProductBadge.setVisibility(View.VISIBLE);
            if (unreadProductCount < 99) {
                unreadProductBadge.setText(unreadProductCount + "");
            } else {
                unreadProductBadge.setText("99+");
            }
        } else {
            unreadProductBadge.setVisibility(View.GONE);
        }
    }

    private void refreshOrderUnread() {
        unreadOrderCount = SellerDbHelper.getInstance().getOrderUnreadCount();
        if (unreadOrderCount > 0) {
            unreadOrderBadge.setVisibility(View.VISIBLE);
            if (unreadOrderCount < 99) {
                unreadOrderBadge.setText(unreadOrderCount + "");
            } else {
                unreadOrderBadge.setText("99+");
            }
        } else {
            unreadOrderBadge.setVisibility(View.GONE);
        }
    }

    private void refreshAfterSaleUnread() {
        unreadAfterSaleCount = SellerDbHelper.getInstance().getAfterSaleUnreadCount();
        if (unreadAfterSaleCount > 0) {
            unreadAfterSaleBadge.setVisibility(View.VISIBLE);
            if (unreadAfterSaleCount < 99) {
                unreadAfterSaleBadge.setText(unreadAfterSaleCount + "");
            } else {
                unreadAfterSaleBadge.setText("99+");
            }
        } else {
            unreadAfterSaleBadge.setVisibility(View.GONE);
        }
    }

    private void refreshSummaries(Boolean reopen) {
        systemNotice = SellerDbHelper.getInstance().getLatestSystemNotice();
        if (systemNotice != null) {
            if (systemNotice.region != null && systemNotice.region.length() >= 1) {
                systemContent.setText(systemNotice.region);
            } else {
                systemContent.setText(systemNotice.signature);
            }

            systemTime.setText(systemNotice.nickname);
        } else {
            systemContent.setText("暂无系统消息");
            systemTime.setText("");
        }
        refreshSystemUnread();
        systemTitle.setText("示例团队");

        priceNotice = SellerDbHelper.getInstance().getLatestProductNotice();
        if (priceNotice != null) {
            productContent.setText(priceNotice.content);
            productTime.setText(priceNotice.receiver);
        } else {
            productContent.setText("暂无价格修改报警消息");
            productTime.setText("");
        }
        productTitle.setText("价格修改报警");
        refreshProductUnread();

        orderNotice = SellerDbHelper.getInstance().getLatestOrderNotice();
        if (orderNotice != null) {
            orderContent.setText(orderNotice.address);
            orderTime.setText(orderNotice.phone);
        } else {
            orderContent.setText("暂无订单消息");
            orderTime.setText("");
        }
        orderTitle.setText("订单消息");
        refreshOrderUnread();

        afterSaleNotice = SellerDbHelper.getInstance().getLatestAfterSaleNotice();
        if (afterSaleNotice != null) {
            afterSaleContent.setText(afterSaleNotice.content);
            afterSaleTime.setText(afterSaleNotice.receiver);
        } else {
            afterSaleContent.setText("暂无售后消息");
            afterSaleTime.setText("");
        }
        afterSaleTitle.setText("售后");
        refreshAfterSaleUnread();
    }

    private void initViews(View view) {
        systemLayout = view.findViewById(R.id.system_message_layout);
        systemTitle = (TextView) view.findViewById(R.id.message_system_item_title);
        systemContent = (TextView) view.findViewById(R.id.message_system_item_content);
        systemTime = (TextView) view.findViewById(R.id.message_system_item_create_time);
        unreadSystemBadge = (TextView) view.findViewById(R.id.unread_system_message_num);
        systemLayout.setOnClickListener(new SystemNoticeClickListener(this));

        productLayout = view.findViewById(R.id.product_message_layout);
        productTitle = (TextView) view.findViewById(R.id.message_product_item_title);
        productContent = (TextView) view.findViewById(R.id.message_product_item_content);
        unreadProductBadge = (TextView) view.findViewById(R.id.unread_product_message_num);
        productTime = (TextView) view.findViewById(R.id.message_product_item_create_time);
        productLayout.setOnClickListener(new ProductNoticeClickListener(this));

        orderLayout = view.findViewById(R.id.order_message_layout);
        orderTitle = (TextView) view.findViewById(R.id.message_order_item_title);
        orderContent = (TextView) view.findViewById(R.id.message_order_item_content);
        unreadOrderBadge = (TextView) view.findViewById(R.id.unread_order_message_num);
        orderTime = (TextView) view.findViewById(R.id.message_order_item_create_time);
        orderLayout.setOnClickListener(new OrderNoticeClickListener(this));

        afterSaleLayout = view.findViewById(R.id.aftersale_message_layout);
        afterSaleTitle = (TextView) view.findViewById(R.id.message_aftersale_item_title);
        afterSaleContent = (TextView) view.findViewById(R.id.message_aftersale_item_content);
        unreadAfterSaleBadge = (TextView) view.findViewById(R.id.unread_aftersale_message_num);
        afterSaleTime = (TextView) view.findViewById(R.id.message_aftersale_item_create_time);
        afterSaleLayout.setOnClickListener(new AfterSaleNoticeClickListener(this));
    }

    final void openOrderNotices() {
        Intent order = new Intent(getActivity(), OrderNoticeActivity.class);
        startActivity(order);
    }

    final void openSystemNotices() {
        Intent notice = new Intent(getActivity(), SystemNoticeActivity.class);
        startActivity(notice);
    }

    final void openProductNotices() {
        Intent product = new Intent(getActivity(), ProductNoticeActivity.class);
        startActivity(product);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = BaseApplication.getInstance();
        app.registerMessageHandler(this);
        View rootView = inflater.inflate(R.layout.message_center_activity, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onHandlerMessageInThread(BaseMessage message, int msgType) {
        switch (msgType) {
            case 33:
                OrderNoticeMessage onm = (OrderNoticeMessage) message;
                if (onm != null) {
                    orderContent.setText(onm.content);
                    orderTime.setText(onm.time);
                    refreshOrderUnread();
                }
                break;

            case 27:
                HistoryMessage hm = (HistoryMessage) message;
                if (hm != null && hm.items != null) {
                    systemNotice = SellerDbHelper.getInstance().getLatestSystemNotice();
                    if (systemNotice != null) {
                        if (systemNotice.region != null && systemNotice.region.length() >= 1) {
                            systemContent.setText(systemNotice.region);
                        } else {
                            systemContent.setText(systemNotice.signature);
                        }

                        systemTime.setText(systemNotice.nickname);
                        refreshSystemUnread();
                    }
                }
                break;

            case 32:
                UnifiedNoticeMessage unm = (UnifiedNoticeMessage) message;
                if (unm != null) {
                    switch (unm.source) {
                        case 2:
                        case 3:
                            productContent.setText(unm.content);
                            productTime.setText(unm.time);
                            refreshProductUnread();
                            break;
                        case 4:
                            afterSaleContent.setText(unm.content);
                            afterSaleTime.setText(unm.time);
                            refreshAfterSaleUnread();
                            break;
                        default:
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart()---->");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.info(TAG, "onResume()---->");
        refreshSummaries(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.info(TAG, "onPause()---->");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop()---->");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy()---->");
        if (app != null) {
            app.unregisterMessageHandler(this);
        }
        super.onDestroy();
    }
}
