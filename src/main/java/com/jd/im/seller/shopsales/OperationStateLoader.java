/*
 * Requests shop sales statistics for a month, week or day and parses the reply into an
 * OrderSearchResponseWrapper. A caller sets timeId and calls requestByType. That call records
 * timeType, passes the matching method name and a {"timeId":...} parameter to buildUrl, and then
 * calls start; the raw reply later reaches onResponse. Parsing picks the response key from
 * timeType, so timeType must still hold the requested mode when the reply arrives. The parsed code
 * becomes errorCode, successful sales data is copied into dwsSalesResponse, and isSuccessful
 * combines errorCode with the inherited resultCode.
 */
package com.jd.im.seller.shopsales;

import android.text.TextUtils;

import com.jd.im.seller.http.HttpRequestTask;
import com.jd.im.seller.json.JsonObjectProxy;
import com.jd.im.seller.operation.DwsJosShopSalesResponse;
import com.jd.im.seller.operation.OperationStateGetResponse;
import com.jd.im.seller.operation.OperationStateResult;
import com.jd.im.seller.operation.OrderSearchResponse;
import com.jd.im.seller.operation.OrderSearchResponseWrapper;
import com.jd.im.seller.utils.Logger;

import org.json.JSONObject;

public class OperationStateLoader extends HttpRequestTask {
    private final String logTag = OperationStateLoader.class.getSimpleName();
    /**
     * Remote method names for the three modes; requestByType picks one using the same mode value
     * that parseResponse later uses to pick the response key.
     */
    private String monthMethod = "jingdong.dataservice.shopsalesbymonth.get";//按月
    private String weekMethod = "jingdong.dataservice.shopsalesbyweek.get";//按周
    private String dayMethod = "jingdong.dataservice.shopsalesbyday.get";//按天
    /**
     * Values for timeType; as final fields initialised with constants they are constant variables,
     * which lets them serve as case labels in both switches.
     */
    public final int MODE_MONTH = 0;
    public final int MODE_WEEK = 1;
    public final int MODE_DAY = 2;

    /**
     * Replaced only when a reply parses with code 0 and has a resultDTO; otherwise it keeps the
     * value from an earlier request.
     */
    public DwsJosShopSalesResponse dwsSalesResponse;
    public OrderSearchResponseWrapper result;
    /**
     * -1 means no usable code: it is the initial and reset value and is also set when onResponse
     * fails.
     */
    public int errorCode = -1;
    public int timeType = 0;//0是月,1是周,2是日

    public String timeId = null;//查询时间点

    @Override
    public void onResponse(String response) {
        Logger.debug(logTag, "parse() --->, content: " + response);
        // An empty or null reply leaves result, errorCode and dwsSalesResponse untouched.
        if (!TextUtils.isEmpty(response)) {
            try {
                result = parseResponse(response);

                // A sales reply and an error reply are told apart by which wrapper field
                // parseResponse filled; when neither is set, errorCode keeps its previous value.
                if (result.operationStateResponse != null) {
                    errorCode = result.operationStateResponse.code;
                    if (errorCode == 0 && result.operationStateResponse.resultDTO != null) {
                        dwsSalesResponse = result.operationStateResponse.resultDTO.dwsSalesResponse;
                    }
                } else if (result.orderSearchResponse != null) {
                    errorCode = result.orderSearchResponse.code;
                    // errorMessage is inherited; only the zh_desc text is copied here, while
                    // en_desc stays in result.orderSearchResponse.info.
                    errorMessage = result.orderSearchResponse.zhDesc;
                }
            } catch (Exception e) {
                // Any exception, including dereferencing a null result, is reported as -1, so
                // isSuccessful returns false.
                errorCode = -1;
                Logger.error(logTag, "parse()操作异常: ", e);
            }
        }
    }

    @Override
    public void reset() {
        // timeType, timeId and dwsSalesResponse are not cleared here, so a reused task keeps its
        // last mode and data until a later reply overwrites them.
        super.reset();
        result = null;
        errorCode = -1;
    }


    /**
     * Besides returning the wrapper, this assigns the result field directly. If content is not
     * valid JSON or is an empty object, no new wrapper is made and the previous result is
     * returned; after reset that is null.
     */
    private OrderSearchResponseWrapper parseResponse(String content) {
        Logger.info(logTag, "parseJsonObject() ---> , " + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject object = new JSONObject(content);
                if (object != null && object.length() > 0) {
                    JsonObjectProxy salesResponse;//运营状态
                    JsonObjectProxy errorResponse;//错误
                    result = new OrderSearchResponseWrapper();
                    // When the mode's response key is absent, getString throws and control moves
                    // to the catch, which reads error_response instead. The value is an object
                    // read as text and then parsed again by the proxy.
                    try {
                        //解析运营状态数据
                        switch (timeType) {
                            case MODE_MONTH:
                                salesResponse = new JsonObjectProxy(object.getString("jingdong_dataservice_shopsalesbymonth_get_responce"));
                                break;
                            case MODE_WEEK:
                                salesResponse = new JsonObjectProxy(object.getString("jingdong_dataservice_shopsalesbyweek_get_responce"));
                                break;
                            case MODE_DAY:
                                salesResponse = new JsonObjectProxy(object.getString("jingdong_dataservice_shopsalesbyday_get_responce"));
                                break;
                            default:
                                // An unknown timeType returns an empty wrapper, so onResponse sets
                                // no errorCode.
                                return result;
                        }

                    } catch (Exception e) {
                        //解析错误
                        try {
                            // If error_response is also missing, the exception is logged and the
                            // wrapper is returned with neither field set.
                            errorResponse = new JsonObjectProxy(object.getString("error_response"));
                            result.orderSearchResponse = new OrderSearchResponse();
                            // getIntegerSafe yields -1 for a missing code, so such a reply is
                            // never treated as success.
                            result.orderSearchResponse.code = errorResponse.getIntegerSafe("code");
                            result.orderSearchResponse.zhDesc = errorResponse.getStringOrNull("zh_desc");
                            result.orderSearchResponse.info = errorResponse.getStringOrNull("en_desc");
                        } catch (Exception ex) {
                            Logger.error(logTag, "parseJsonObject(),解析出错: ", ex);
                        }
                        return result;
                    }

                    // Unparsable text gives an empty proxy, so this length check filters out both
                    // an empty response object and unparsable text.
                    if (salesResponse != null && salesResponse.length() > 0) {
                        result.operationStateResponse = new OperationStateGetResponse();
                        // A missing code becomes -1 through getIntegerSafe; only 0 leads to
                        // dwsSalesResponse being copied in onResponse.
                        result.operationStateResponse.code = salesResponse.getIntegerSafe("code");//错误码 0：成功
                        // A missing resultDTO key makes getString throw. Parsing then ends in the
                        // outer catch, and operationStateResponse is left with only its code set.
                        JsonObjectProxy resultDTO = new JsonObjectProxy(salesResponse.getString("resultDTO"));

                        if (resultDTO != null && resultDTO.length() > 0) {

                            result.operationStateResponse.resultDTO = new OperationStateResult();
                            result.operationStateResponse.resultDTO.statusText = resultDTO.getStringOrNull("message");
                            // A missing obj key likewise ends parsing at the outer catch, leaving
                            // resultDTO with only statusText.
                            JsonObjectProxy obj = new JsonObjectProxy(resultDTO.getString("obj"));
                            if (obj != null && obj.length() > 0) {
                                result.operationStateResponse.resultDTO.dwsSalesResponse = new DwsJosShopSalesResponse();
                                // Each field is read in its own try so that one bad value does not
                                // stop the remaining fields from being read.
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.avgCustOrdNum = obj.getIntegerSafe("avgCustOrdNum");
                                } catch (Exception ex) {

                                }
                                try {
                                    // getDoubleSafe returns null for a missing or non-numeric
                                    // value, so floatValue throws; the catch then leaves this
                                    // field at its default while later fields are still read.
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.avgCustPrice = obj.getDoubleSafe("avgCustPrice").floatValue();
                                } catch (Exception ex) {
                                    Logger.error(logTag, "avgCustPrice,异常:", ex);

                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.avgOrdPrice = obj.getDoubleSafe("avgOrdPrice").floatValue();

                                } catch (Exception ex) {
                                    Logger.error(logTag, "avgOrdPrice,异常:", ex);
                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.ordAmount = obj.getDoubleSafe("ordAmount").floatValue();

                                } catch (Exception ex) {
                                    Logger.error(logTag, "ordAmount,异常:", ex);
                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.ordRate = obj.getDoubleSafe("ordRate").floatValue();

                                } catch (Exception ex) {
                                    Logger.error(logTag, "ordRate,异常:", ex);
                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.custRate = obj.getDoubleSafe("custRate").floatValue();

                                } catch (Exception ex) {
                                    Logger.error(logTag, "custRate,异常:", ex);
                                }
                                try {
                                    // getIntegerSafe never returns null, so a missing value is
                                    // stored as -1 rather than skipped.
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.onlProNum = obj.getIntegerSafe("onlProNum");
                                } catch (Exception ex) {
                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.onlCount = obj.getIntegerSafe("onlCount");
                                } catch (Exception ex) {
                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.ordCustNum = obj.getIntegerSafe("ordCustNum");
                                } catch (Exception ex) {
                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.ordProNum = obj.getIntegerSafe("ordProNum");
                                } catch (Exception ex) {
                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.ordQtty = obj.getIntegerSafe("ordQtty");
                                } catch (Exception ex) {
                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.pv = obj.getIntegerSafe("pv");
                                } catch (Exception ex) {
                                }
                                try {
                                    result.operationStateResponse.resultDTO.dwsSalesResponse.uv = obj.getIntegerSafe("uv");

                                } catch (Exception ex) {
                                }

                            } else {
                                Logger.error(logTag, "null == obj");
                            }

                        } else {
                            Logger.error(logTag, "null == resultDTO");
                        }
                    } else {
                        Logger.error(logTag, "null == shopsales_get_response");
                    }
                } else {
                    Logger.error(logTag, "null == object");
                }
            } catch (Exception e) {
                Logger.error(logTag, "parseJsonObject(),解析出错: ", e);
            }
        }
        return result;
    }

    /*按时间请求*/
    public Boolean requestByType(int type) {
        timeType = type;
        switch (type) {
            case MODE_MONTH:
                // For timeId "X" the parameter text is {"timeId":"X"}; a null timeId is formatted
                // as the text null inside the quotes.
                buildUrl(monthMethod, "{" + String.format("\"%s\":\"%s\"", "timeId", timeId) + "}");
                break;
            case MODE_WEEK:
                buildUrl(weekMethod, "{" + String.format("\"%s\":\"%s\"", "timeId", timeId) + "}");
                break;
            case MODE_DAY:
                buildUrl(dayMethod, "{" + String.format("\"%s\":\"%s\"", "timeId", timeId) + "}");
                break;
            default:
                // An unknown type returns false without starting a request, although timeType has
                // already been set to it.
                return false;
        }
        return start();
    }

    @Override
    public boolean isSuccessful() {
        // Both the inherited resultCode and the parsed errorCode must be 0.
        return resultCode == 0 && errorCode == 0;
    }
}
