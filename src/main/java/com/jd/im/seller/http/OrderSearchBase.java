/*
 * Base for the order searches: subclasses set apiName, dates, fields and order_state, then call
 * resetQuery and requestPage, which writes these values into a JSON parameter string and starts
 * the request. onResponse runs parseJson, which reads either the normal search object (key chosen
 * by SessionManager's state) or error_response into an OrderSearchRoot, then copies the code,
 * total and order list into apiResultCode, totalCount and orders. Paging state is shared between
 * the calls: computePageCount derives pageCount from totalCount, hasNextPage compares it with
 * page, and loadNextPage moves page forward and requests again with the same filters.
 */
package com.jd.im.seller.http;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.json.JsonArrayProxy;
import com.jd.im.seller.json.JsonObjectProxy;
import com.jd.im.seller.order.ItemInfo;
import com.jd.im.seller.order.OrderInfo;
import com.jd.im.seller.order.OrderSearch;
import com.jd.im.seller.order.OrderSearchResult;
import com.jd.im.seller.order.OrderSearchRoot;
import com.jd.im.seller.order.OrderSearchStatus;
import com.jd.im.seller.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 查询订单基类。
 * 实现了按订单状态和时间查询订单的方法，并实现了分页。
 */
public class OrderSearchBase extends HttpRequestTask {

    private final String logTag = OrderSearchBase.class.getSimpleName();

    /**
     * Subclasses replace this in their constructors; requestPage sends whatever is set at call
     * time.
     */
    protected String apiName = "360buy.order.search";

    /**
     * Null by default, so optional_fields is left out of the request unless a subclass sets it.
     */
    protected String optionalFields;
    public String startDate;
    public String endDate;
    public long pageCount;
    /**
     * Replaced by the list parsed from each reply, so the list a caller held for an earlier page
     * is not reused.
     */
    public ArrayList orders;

    // 订单状态，可用于查询的条件，各值之间用逗号（,）来分隔
    // 待出库
    public static String STATUS_WAIT_SELLER_STOCK_OUT = "WAIT_SELLER_STOCK_OUT";
    // 发往配送中心
    public static String STATUS_SEND_TO_DISTRIBUTION = "SEND_TO_DISTRIBUTION_CENER";
    // 配送中心已收货
    public static String STATUS_DISTRIBUTION_CENTER_RECEIVED = "DISTRIBUTION_CENTER_RECEIVED";
    // 待收货
    public static String STATUS_WAIT_GOODS_RECEIVE_CONFIRM = "WAIT_GOODS_RECEIVE_CONFIRM";
    // 收货确认
    public static String STATUS_RECEIPTS_CONFIRM= "RECEIPTS_CONFIRM";
    // 等待被店主配送
    public static String STATUS_WAIT_SELLER_DELIVERY = "WAIT_SELLER_DELIVERY";
    // 完成
    public static String STATUS_FINISHED = "FINISHED_L";
    // 取消
    public static String STATUS_TRADE_CANCELED = "TRADE_CANCELED";
    // 已锁定
    public static String STATUS_LOCKED = "LOCKED";

    // 请求参数
    protected String statesDefault = "WAIT_SELLER_STOCK_OUT,WAIT_GOODS_RECEIVE_CONFIRM,FINISHED_L,TRADE_CANCELED,LOCKED";
    protected String statesDistribution = "WAIT_SELLER_STOCK_OUT,SEND_TO_DISTRIBUTION_CENER,DISTRIBUTION_CENTER_RECEIVED,WAIT_GOODS_RECEIVE_CONFIRM,RECEIPTS_CONFIRM,FINISHED_L,TRADE_CANCELED,LOCKED";
    /**
     * An empty state list makes requestPage omit order_state entirely.
     */
    protected String statesNone = "";
    protected String statesSellerDelivery = "WAIT_SELLER_STOCK_OUT,WAIT_GOODS_RECEIVE_CONFIRM,FINISHED_L,TRADE_CANCELED,LOCKED,WAIT_SELLER_DELIVERY";
    /**
     * 请求接口返回的字段
     * order_id: 订单号，
     * order_start_time: 下单时间
     * modified: 修改时间，
     * pay_type: 支付方式,
     * order_total_price:订单总金额，
     * order_seller_price，订单运费，
     * seller_discount: 系统优惠金额,
     * order_state_remark:pop订单状态–中文描述。
     * payment_confirm_time: 付款确认时间
     */
    protected String responseFields = "order_id,order_start_time,modified,pay_type,order_total_price,order_seller_price,seller_discount,order_state_remark,payment_confirm_time,item_info_list";
    /**
     * Not read anywhere in this class.
     */
    protected String idField = "order_id";

    // 客户端参数
    protected String orderState = "WAIT_SELLER_STOCK_OUT,WAIT_GOODS_RECEIVE_CONFIRM,TRADE_CANCELED,FINISHED_L,LOCKED";
    /**
     * Pages start at 1; resetQuery puts page back to 1 before a new search.
     */
    public long page = 1;
    public int pageSize = 20;

    OrderSearchRoot response;
    public int apiResultCode = -1;
    /**
     * Set from order_total in the reply and used only to work out pageCount.
     */
    public long totalCount = 0;

    @Override
    public void onResponse(String content) {
        // An empty body leaves orders and apiResultCode as they were.
        if (!TextUtils.isEmpty(content)) {
            try {
                response = parseJson(content);
                if (orders != null) {
                    // Cleared before the new result is read, so a failed or error reply never
                    // leaves the previous page's orders visible.
                    orders.clear();
                }

                if (response.result != null) {
                    apiResultCode = response.result.code;
                    if (apiResultCode == 0) {
                        OrderSearch os = response.result.orderSearch;
                        if (os != null) {
                            // The total is recorded before the list so pageCount is updated even
                            // when the page holds no orders.
                            totalCount = os.orderTotal.intValue();
                            computePageCount();
                            if (os.orderInfoList != null) {
                                orders = os.orderInfoList;
                            }
                        }
                    }
                } else if (response.status != null) {
                    // Error replies carry the API code and its Chinese description into
                    // errorMessage.
                    apiResultCode = response.status.code;
                    errorMessage = response.status.zhDesc;
                    Logger.error("TAG", "rpObj, 无法解析.....");
                }
            } catch (Exception e) {
                // Any exception, including a null response from parseJson, counts as failure.
                apiResultCode = -1;
                if (orders != null) {
                    orders.clear();
                }
            }
        }
    }

    /**
     * 按状态查询订单，由子类实现
     * @param state, 状态值
     */
    public void searchByStatus(String state)
    {
    }

    /**
     * 解析订单查询接口返回的数据
     */
    public OrderSearchRoot parseJson(String body) {
        // Fills a new OrderSearchRoot in the response field and returns it: status for an error
        // reply, result for a normal one, and early returns leave later parts unset.
        OrderSearchStatus status;

        JSONObject json;

        Logger.info(logTag, "parseJsonObject() ---> ");
        if (!TextUtils.isEmpty(body)) {
            try {
                JsonObjectProxy srObj = null;
                json = new JSONObject(body);
                if (json != null) {
                    response = new OrderSearchRoot();
                    try {
                        // Session state 1 reads order_fbp_search_response; all other states read
                        // order_search_response.
                        if (1 != SessionManager.getInstance().state) {
                            srObj = new JsonObjectProxy(json.getString("order_search_response"));
                        } else {
                            srObj = new JsonObjectProxy(json.getString("order_fbp_search_response"));
                        }
                    } catch (Exception ex) {
                        // 没有正常结果时解析错误信息
                        JsonObjectProxy erpObj = new JsonObjectProxy(json.getString("error_response"));
                        // All three error fields are kept; en_desc goes into detail, which
                        // onResponse does not read.
                        response.status = status = new OrderSearchStatus();
                        status.code = erpObj.getInt("code");
                        status.zhDesc = erpObj.getString("zh_desc");
                        status.detail = erpObj.getString("en_desc");
                        return response;
                    }
                }

                // A missing or empty response object returns a root with neither result nor
                // status, which onResponse treats as nothing to copy.
                if (srObj == null || srObj.length() <= 0) {
                    Logger.error(logTag, "order_search_response == null");
                    return response;
                }

                // 查询返回码，0表示成功
                response.result = new OrderSearchResult();
                response.result.code = srObj.getInt("code");

                // 数据
                response.result.orderSearch = new OrderSearch();
                // The order_search value is read as a string and wrapped again, so an empty object
                // returns with orderSearch set but no total or list.
                JsonObjectProxy osObj = new JsonObjectProxy(srObj.getStringOrNull("order_search"));
                if (osObj == null || osObj.length() <= 0) {
                    Logger.error(logTag, "order_search == null");
                    return response;
                }

                // 总的订单数量
                response.result.orderSearch.orderTotal = osObj.getInt("order_total");
                // 订单列表
                response.result.orderSearch.orderInfoList = new ArrayList();

                ArrayList itemInfos = null;

                JsonObjectProxy oiObj;

                // Without order_info_list the result keeps its total and an empty list, so paging
                // still works while no orders are shown.
                JsonArrayProxy oiListProxy = osObj.getJSONArrayOrNull("order_info_list");
                if (null == oiListProxy) {
                    return response;
                }

                OrderInfo oi;
                ItemInfo ii;
                // Entries that are not objects are skipped, so the list can be shorter than the
                // reply's array.
                for (int i=0; i<oiListProxy.length(); i++) {
                    oi = new OrderInfo();

                    oiObj = oiListProxy.getJsonObjectProxyOrNull(i);
                    if (oiObj != null) {

                        // item_info_list JSONArray对象0...n
                        JsonArrayProxy itemsProxy = oiObj.getJSONArrayOrNull("item_info_list");
                        if (itemsProxy != null) {
                            // A fresh list for each order, so orders never share item lists;
                            // orders without item_info_list keep itemInfoList unset.
                            itemInfos = new ArrayList();
                            for (int j=0; j<itemsProxy.length(); j++) {
                                ii = new ItemInfo();
                                JsonObjectProxy iiObj = itemsProxy.getJsonObjectProxyOrNull(j);
                                if (iiObj != null) {
                                    ii.giftPoint = iiObj.getInt("gift_point");
                                    ii.itemTotal = iiObj.getInt("item_total");
                                    ii.jdPrice = iiObj.getDoubleSafe("jd_price").floatValue();
                                    ii.outerSkuId = iiObj.getString("outer_sku_id");
                                    ii.remark = iiObj.getString("product_no");
                                    ii.skuId = iiObj.getString("sku_id");
                                    ii.skuName = iiObj.getString("sku_name");
                                    ii.wareId = iiObj.getString("ware_id");
                                    itemInfos.add(ii);
                                }
                            }
                            oi.itemInfoList = itemInfos;
                        }

                        // 要求返回的字段
                        oi.orderStateCode = oiObj.getString("modified");
                        oi.orderId = oiObj.getString("order_id");

                        // Each money value sits in its own try, so one bad number only leaves that
                        // field at its default and is logged, while the order is still added.
                        try {
                            oi.orderPayment = oiObj.getDoubleSafe("order_payment").floatValue();
                        } catch (Exception e) {
                            Logger.error(logTag, "order_payment,异常: " + e);
                        }

                        try {
                            oi.orderFreight = oiObj.getDoubleSafe("order_seller_price").floatValue();
                        } catch (Exception e) {
                            Logger.error(logTag, "order_seller_price,异常: " + e);
                        }

                        try {
                            oi.orderTotalPrice = oiObj.getDoubleSafe("order_total_price").floatValue();
                        } catch (Exception e) {
                            Logger.error(logTag, "order_total_price,异常: " + e);
                        }

                        try {
                            oi.sellerDiscount = oiObj.getDoubleSafe("seller_discount").floatValue(); // 系统优惠金额
                        } catch (Exception e) {
                            Logger.error(logTag, "seller_discount,异常: " + e);
                        }
                        oi.orderTime = oiObj.getString("order_start_time");
                        oi.orderStateRemark = oiObj.getString("order_state_remark");
                        oi.payType = oiObj.getString("pay_type");
                        oi.paymentConfirmTime = oiObj.getString("payment_confirm_time");
                        response.result.orderSearch.orderInfoList.add(oi);
                    }
                }
            } catch (Exception e) {
                // Only logged; whatever was parsed before the failure is still returned.
                Logger.info(logTag, "parseJsonObject(),解析出错: ", e);
            }
        }

        return response;
    }

    @Override
    public void reset() {
        // Also clears the order list and parsed root so a reused instance shows no stale page.
        super.reset();
        orders = null;
        response = null;
        apiResultCode = -1;
    }

    @Override
    public boolean isSuccessful() {
        // Both the transport code and the API code from the reply must be 0.
        return (resultCode == 0) && (apiResultCode == 0);
    }

    /**
     * 查询今天的订单
     */
    public void searchPending() {

    }

    /**
     * 查询所有待出库的订单
     */
    public void searchAll() {

    }

    /**
     * 获得最近(30天内)订单的列表
     */
    public void searchRecent() {

    }

    /**
     * 从第一页重新查询
     */
    public void reloadPage() {

    }
    
    /**
     * 得到今天的日期, yyyy-MM-dd
     */
    public String getToday() {
        // Uses the device's local calendar, so the day boundary follows the device time zone.
        Calendar cal = Calendar.getInstance();
        return DateFormat.format("yyyy-MM-dd", cal).toString();
    }

    /**
     * 得到29天前的日期, yyyy-MM-dd
     * @return
     */
    public String getDateTwentyNineDaysAgo() {
        Calendar cal = Calendar.getInstance();
        // 29 days back plus today gives a 30-day window, for example the 1st back to the 2nd of
        // the previous month in a 31-day month.
        cal.add(Calendar.DATE, -29);
        return DateFormat.format("yyyy-MM-dd", cal).toString();
    }

    /**
     * 计算总页数
     */
    protected void computePageCount() {
        // Ceiling division: 45 orders with pageSize 20 gives 45 % 20 = 5, so 45 / 20 + 1 = 3
        // pages; 40 orders gives exactly 2.
        if (totalCount > 0) {
            if (totalCount % pageSize > 0) {
                pageCount = totalCount / pageSize + 1;
            } else {
                pageCount = totalCount / pageSize;
            }
        } else {
            // With no orders the search still reports one page, and page goes back to 1.
            page = 1;
            pageCount = 1;
        }
    }

    /**
     * 认为一个新的请求开始， 重设参数
     */
    public void resetQuery() {
        // Must run before requestPage for every new search so the request asks for page 1 and old
        // totals and codes are gone.
        page = 1;
        pageCount = 1;
        totalCount = 0;
        response = null;
        apiResultCode = -1;
    }

    /**
     * 判断是否还可以继续翻页
     */
    public boolean hasNextPage() {
        // True only while page is below pageCount; for example page 3 of 3 returns false.
        if (pageCount > 0) {
            if (page < pageCount) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载下一页
     */
    public boolean loadNextPage() {
        if (hasNextPage()) {
            // page is advanced before the request is sent and is not rolled back if the request
            // fails.
            page++;
        } else {
            return false;
        }
        return requestPage();
    }

    /**
     * 按当前的查询参数请求当前页
     */
    protected boolean requestPage() {
        // 根据属性拼装请求参数
        String api = apiName;
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        // end_date is always written, as an empty string when unset, so every later key can begin
        // with a comma and the object stays well formed.
        if (!TextUtils.isEmpty(endDate)) {
            sb.append(String.format("\"%s\":\"%s\"", "end_date", endDate));
        } else {
            sb.append(String.format("\"%s\":\"%s\"", "end_date", ""));
        }
        if (!TextUtils.isEmpty(optionalFields)) {
            sb.append(String.format(",\"%s\":\"%s\"", "optional_fields", optionalFields));
        }
        if (!TextUtils.isEmpty(orderState)) {
            sb.append(String.format(",\"%s\":\"%s\"", "order_state", orderState));
        }

        // Numbers are sent as quoted strings, for example page 2 of size 20 gives
        // "page":"2","page_size":"20".
        sb.append(String.format(",\"%s\":\"%s\"", "page", page));
        sb.append(String.format(",\"%s\":\"%s\"", "page_size", pageSize));
        // Like end_date, start_date is always present and empty when no lower bound is set.
        if (!TextUtils.isEmpty(startDate)) {
            sb.append(String.format(",\"%s\":\"%s\"", "start_date", startDate));
        } else {
            sb.append(String.format(",\"%s\":\"%s\"", "start_date", ""));
        }
        sb.append("}");

        buildUrl(api, sb.toString());
        // Returns start's result; the reply is handled later in onResponse.
        return start();
    }
}
