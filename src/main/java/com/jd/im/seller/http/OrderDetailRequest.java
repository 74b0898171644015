/*
 * Fetches the detail of one order and turns the reply into a single OrderInfo placed in items.
 * queryDetail picks the plain or fbp get API from SessionManager's state, builds a small JSON
 * parameter string with the order id and fields, and starts the request. When the reply arrives,
 * onResponse calls parseJson, which reads either the normal response object (chosen by the same
 * state test) or error_response into an OrderSearchRoot. apiResultCode and errorMessage then come
 * from the envelope or the status part, and isSuccessful needs both the transport code and
 * apiResultCode to be 0.
 */
package com.jd.im.seller.http;

import android.text.TextUtils;

import com.jd.im.seller.SessionManager;
import com.jd.im.seller.json.JsonArrayProxy;
import com.jd.im.seller.json.JsonObjectProxy;
import com.jd.im.seller.order.ItemInfo;
import com.jd.im.seller.order.OrderInfo;
import com.jd.im.seller.order.OrderSearchData;
import com.jd.im.seller.order.OrderSearchEnvelope;
import com.jd.im.seller.order.OrderSearchRoot;
import com.jd.im.seller.order.OrderSearchStatus;
import com.jd.im.seller.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailRequest extends HttpRequestTask {

    private final String logTag = OrderDetailRequest.class.getSimpleName();

    /**
     * Which name is used depends on SessionManager's state in queryDetail, and parseJson uses the
     * same test to pick the reply key, so the two must stay in step.
     */
    public String apiGet = "360buy.order.get";
    public String apiFbpGet = "360buy.order.fbp.get";

    public long orderId;
    /**
     * Sent as optional_fields; parseJson reads these keys plus order_payment, which is not in the
     * list.
     */
    public String optionalFields = "order_id,order_start_time,modified,pay_type,order_total_price,order_seller_price,seller_discount,order_state_remark,payment_confirm_time,item_info_list";
    public String stateFilter = "WAIT_SELLER_STOCK_OUT,WAIT_GOODS_RECEIVE_CONFIRM,TRADE_CANCELED,FINISHED_L,LOCKED";

    /**
     * Set by parseJson as a side effect, so a parse that fails early can return a root left over
     * from an earlier reply.
     */
    OrderSearchRoot response;
    /**
     * -1 means no usable reply yet; reset and every parse failure put it back to -1.
     */
    public int apiResultCode = -1;
    /**
     * Holds at most one OrderInfo; the list is reused and cleared instead of being replaced.
     */
    public ArrayList items;

    @Override
    public void onResponse(String body) {
        // An empty body changes nothing, so apiResultCode keeps its value, -1 after reset.
        if (!TextUtils.isEmpty(body)) {
            try {
                response = parseJson(body);
                // A null response from parseJson makes this line throw, which the catch below
                // turns into apiResultCode -1 and an empty items list.
                if (response.envelope != null) {
                    apiResultCode = response.envelope.code;
                    if (apiResultCode == 0) {
                        OrderSearchEnvelope os = response.envelope;
                        if (os != null) {
                            OrderSearchData data = os.data;
                            if (data != null) {
                                OrderInfo oi = data.orderInfo;
                                if (oi != null) {
                                    // items is filled only when the reply code is 0 and an
                                    // orderInfo object was present; otherwise it keeps its earlier
                                    // contents.
                                    if (items == null) {
                                        items = new ArrayList();
                                    } else {
                                        items.clear();
                                    }
                                    items.add(oi);
                                }
                            }
                        }
                    }
                } else if (response.status != null) {
                    // The error branch gives both the API's code and its Chinese description for
                    // display.
                    apiResultCode = response.status.code;
                    errorMessage = response.status.zhDesc;
                }
            } catch (Exception e) {
                // Any exception during parsing is treated as failure and leaves no stale order in
                // items.
                apiResultCode = -1;
                if (items != null) {
                    items.clear();
                }
            }
        }
    }

    /**
     * Returns an OrderSearchRoot that has either an envelope (normal reply) or a status
     * (error_response), never both; if even the error object is missing, the exception is logged
     * and the current response field is returned.
     */
    public OrderSearchRoot parseJson(String body) {
        Logger.info(logTag, "parseJsonObject() ---> , " + body);
        if (!TextUtils.isEmpty(body)) {
            try {
                JsonObjectProxy responseObj = null;
                JSONObject json = new JSONObject(body);
                if (json != null) {
                    try {
                        // Session state 1 reads order_fbp_get_response; every other state reads
                        // order_get_response.
                        if (1 != SessionManager.getInstance().state) {
                            responseObj = new JsonObjectProxy(json.getString("order_get_response"));
                        } else {
                            responseObj = new JsonObjectProxy(json.getString("order_fbp_get_response"));
                        }
                    } catch (JSONException ex) {
                        // 没有正常结果时解析错误信息
                        JsonObjectProxy erpObj = new JsonObjectProxy(json.getString("error_response"));
                        // A new root is built for the error so a previous envelope cannot survive
                        // into this result.
                        response = new OrderSearchRoot();
                        response.status = new OrderSearchStatus();
                        response.status.code = erpObj.getInt("code");
                        response.status.zhDesc = erpObj.getString("zh_desc");
                        return response;
                    }
                }

                // An envelope is created even if order or orderInfo is missing; data then has no
                // orderInfo and onResponse leaves items alone.
                if (responseObj != null) {
                    response = new OrderSearchRoot();
                    response.envelope = new OrderSearchEnvelope();
                    response.envelope.code = responseObj.getInt("code");

                    response.envelope.data = new OrderSearchData();
                    JsonObjectProxy orObj = responseObj.getJsonObjectProxyOrNull("order");
                    if (orObj != null) {
                        JsonObjectProxy oiObj = orObj.getJsonObjectProxyOrNull("orderInfo");
                        if (oiObj != null) {
                            response.envelope.data.orderInfo = new OrderInfo();
                            // orderStateCode is filled from the modified key, as in the search
                            // parser.
                            response.envelope.data.orderInfo.orderStateCode = oiObj.getString("modified");
                            response.envelope.data.orderInfo.orderId = oiObj.getString("order_id");

                            // Each money field has its own try so one bad value only leaves that
                            // field at its default and is logged, while the rest of the order is
                            // still read.
                            try {
                                response.envelope.data.orderInfo.orderPayment = oiObj.getDoubleSafe("order_payment").floatValue();
                            } catch (Exception e) {
                                Logger.info(logTag, "order_payment,异常:", e);
                            }

                            try {
                                response.envelope.data.orderInfo.orderFreight = oiObj.getDoubleSafe("order_seller_price").floatValue();
                            } catch (Exception e) {
                                Logger.info(logTag, "order_seller_price,异常:", e);
                            }

                            try {
                                response.envelope.data.orderInfo.orderTotalPrice = oiObj.getDoubleSafe("order_total_price").floatValue();
                            } catch (Exception e) {
                                Logger.info(logTag, "order_total_price,异常:", e);
                            }

                            try {
                                response.envelope.data.orderInfo.sellerDiscount = oiObj.getDoubleSafe("seller_discount").floatValue(); // 系统优惠金额
                            } catch (Exception e) {
                                Logger.info(logTag, "seller_discount,异常:", e);
                            }
                            response.envelope.data.orderInfo.orderTime = oiObj.getString("order_start_time");
                            response.envelope.data.orderInfo.orderStateRemark = oiObj.getString("order_state_remark");
                            response.envelope.data.orderInfo.payType = oiObj.getString("pay_type");
                            response.envelope.data.orderInfo.paymentConfirmTime = oiObj.getString("payment_confirm_time");

                            // 商品列表
                            JsonArrayProxy iiArr = oiObj.getJSONArrayOrNull("item_info_list");
                            // itemInfoList stays unset when the reply has no item_info_list array;
                            // entries that are not objects are skipped.
                            if (iiArr != null) {
                            response.envelope.data.orderInfo.itemInfoList = new ArrayList();
                                for (int i=0; i<iiArr.length(); i++) {
                                    ItemInfo ii = new ItemInfo();
                                    JsonObjectProxy iiObj = iiArr.getJsonObjectProxyOrNull(i);
                                    if (iiObj != null) {
                                        ii.giftPoint = iiObj.getInt("gift_point");
                                        ii.itemTotal = iiObj.getInt("item_total");
                                        ii.jdPrice = iiObj.getDoubleSafe("jd_price").floatValue();
                                        ii.outerSkuId = iiObj.getString("outer_sku_id");
                                        ii.remark = iiObj.getString("product_no");
                                        ii.skuId = iiObj.getString("sku_id");
                                        ii.skuName = iiObj.getString("sku_name");
                                        ii.wareId = iiObj.getString("ware_id");
                                        response.envelope.data.orderInfo.itemInfoList.add(ii);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Both catches only log, so a partly built response is still returned.
                Logger.info(logTag, "parseJsonObject(),解析出错: ", e);
            } catch (Exception e) {
                Logger.info(logTag, "parseJsonObject(),解析出错: ", e);
            }
        }

        return response;
    }

    @Override
    public void reset() {
        // Drops the parsed root and items as well as the base state, so a reused instance starts
        // from -1 with no order.
        super.reset();
        response = null;
        apiResultCode = -1;
        items = null;
    }

    @Override
    public boolean isSuccessful() {
        // Transport success alone is not enough; the API's own code must also be 0.
        return ((resultCode == 0) && (apiResultCode == 0));
    }

    /**
     * 查询订单详情
     */
    public boolean queryDetail() {
        // 根据属性拼装请求参数
        String api;
        // Same state test as in parseJson: state 1 uses the fbp API.
        if (1 != SessionManager.getInstance().state) {
            api = apiGet;
        } else {
            api = apiFbpGet;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        // The id is sent as a quoted string, for example order 123 gives
        // {"order_id":"123","optional_fields":"..."}.
        sb.append(String.format("\"%s\":\"%s\"", "order_id", String.valueOf(orderId)));
        sb.append(String.format(",\"%s\":\"%s\"", "optional_fields", optionalFields));
        sb.append("}");

        buildUrl(api, sb.toString());
        // Returns whatever start returns; the reply then arrives through onResponse.
        return start();
    }

}
