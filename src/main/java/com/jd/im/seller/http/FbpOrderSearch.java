/*
 * Searches orders through the fbp search API with an empty state filter, so order_state is never
 * sent; recent search covers today and the previous 29 days.
 */
package com.jd.im.seller.http;

/**
 * FBP订单查询
 */
public class FbpOrderSearch extends OrderSearchBase {

    public FbpOrderSearch() {
        apiName = "360buy.order.fbp.search";
        orderState = statesNone;
    }

    @Override
    public void searchRecent() {
        startDate = getDateTwentyNineDaysAgo() + " 00:00:00";
        endDate = getToday() + " 23:59:59";
        resetQuery();
        requestPage();
    }

    @Override
    public void reloadPage() {
        resetQuery();
        requestPage();
    }
}
