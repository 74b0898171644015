/*
 * Searches orders with order_state chosen from SessionManager's state when built, and offers
 * preset searches that each set dates, fields and states, reset paging to page 1 and request that
 * page. Dates are full days, from 00:00:00 to 23:59:59, and state lists are joined with commas.
 */
package com.jd.im.seller.http;

import com.jd.im.seller.SessionManager;

/**
 * 订单查询，订单状态按店铺类型设置
 */
public class OrderSearch extends OrderSearchBase {

    public OrderSearch() {
        apiName = "360buy.order.search";
        // State 0 gets the default list, 10 adds WAIT_SELLER_DELIVERY, 2 or 5 get the distribution
        // list; any other state keeps the base class default.
        if (SessionManager.getInstance().state == 0) {
            orderState = statesDefault;
        } else if (10 == SessionManager.getInstance().state) {
            orderState = statesSellerDelivery;
        } else if (2 == SessionManager.getInstance().state
            || 5 == SessionManager.getInstance().state) {
            orderState = statesDistribution;
        }
    }

    /**
     * 按状态查询订单
     * @param state, 状态值
     */
    @Override
    public void searchByStatus(String state)
    {
        // Orders waiting for stock out are searched with no date bounds; any other state is
        // limited to today and the previous 29 days.
        if (STATUS_WAIT_SELLER_STOCK_OUT.equals(state)) {
            startDate = null;
            endDate = null;
        } else {
            startDate = getDateTwentyNineDaysAgo() + " 00:00:00";
            endDate = getToday() + " 23:59:59";
        }
        optionalFields = responseFields;
        orderState = state;

        resetQuery();
        requestPage();
    }

    @Override
    public void searchPending() {
        // Both bounds are today, so only orders from the current calendar day are returned.
        startDate = getToday() + " 00:00:00";
        endDate = getToday() + " 23:59:59";
        optionalFields = responseFields;
        orderState = new StringBuffer()
            .append(STATUS_WAIT_SELLER_STOCK_OUT).append(",")
            .append(STATUS_WAIT_GOODS_RECEIVE_CONFIRM).append(",")
            .append(STATUS_TRADE_CANCELED).append(",")
            .append(STATUS_FINISHED).append(",")
            .append(STATUS_LOCKED)
            .toString();

        resetQuery();
        requestPage();
    }

    @Override
    public void searchAll() {
        startDate = null;
        endDate = null;
        optionalFields = responseFields;
        // No date bounds and a single state, so every order still waiting for stock out is listed.
        orderState = STATUS_WAIT_SELLER_STOCK_OUT;

        resetQuery();
        requestPage();
    }

    @Override
    public void searchRecent() {
        // Same five states as searchPending, but over 30 calendar days: 29 days ago through today.
        startDate = getDateTwentyNineDaysAgo() + " 00:00:00";
        endDate = getToday() + " 23:59:59";
        optionalFields = responseFields;
        orderState = new StringBuffer()
            .append(STATUS_WAIT_SELLER_STOCK_OUT).append(",")
            .append(STATUS_WAIT_GOODS_RECEIVE_CONFIRM).append(",")
            .append(STATUS_TRADE_CANCELED).append(",")
            .append(STATUS_FINISHED).append(",")
            .append(STATUS_LOCKED)
            .toString();

        resetQuery();
        requestPage();
    }

    @Override
    public void reloadPage() {
        // Keeps the current filters and only goes back to page 1.
        resetQuery();
        requestPage();
    }
}
