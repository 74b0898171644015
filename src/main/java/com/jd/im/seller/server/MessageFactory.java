/*
 * Converts between the JSON text exchanged with the chat server and BaseMessage subclasses, in
 * both directions. Inbound text enters through parseMessage, which sends "#"-prefixed replies
 * (auth_result, failure) to their own parsers and dispatches every other text on its "type" field
 * to a per-type parser that fills a message object and sets an integer type code on it. Outbound
 * messages go through messageToJson or messageToJsonString, which pick a builder by the message's
 * runtime class. Most parsers catch their own exceptions, log them and return whatever was built
 * so far, so callers can receive partly filled objects or null. Everything is static, with no
 * state beyond the log tag.
 */
package com.jd.im.seller.server;

import android.text.TextUtils;
import android.util.Base64;

import com.jd.im.seller.json.JsonArrayProxy;
import com.jd.im.seller.json.JsonObjectProxy;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.message.ArticleMessage;
import com.jd.im.seller.message.CatalogMessage;
import com.jd.im.seller.message.ChatInfo;
import com.jd.im.seller.message.ChatSessionMessage;
import com.jd.im.seller.message.ChatStateMessage;
import com.jd.im.seller.message.EmptyMessage;
import com.jd.im.seller.message.FailureMessage;
import com.jd.im.seller.message.HistoryMessage;
import com.jd.im.seller.message.JssConfigMessage;
import com.jd.im.seller.message.LoginSuccessMessage;
import com.jd.im.seller.message.MultiChatMessage;
import com.jd.im.seller.message.ProductDetail;
import com.jd.im.seller.message.Order;
import com.jd.im.seller.message.OrderMessage;
import com.jd.im.seller.message.OrderNoticeMessage;
import com.jd.im.seller.message.OrderTrack;
import com.jd.im.seller.message.PresenceWaiterMessage;
import com.jd.im.seller.message.Producer;
import com.jd.im.seller.message.ReadNoticeMessage;
import com.jd.im.seller.message.RecommendMessage;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.message.ServerMessage;
import com.jd.im.seller.message.ServiceGroupList;
import com.jd.im.seller.message.SessionInfo;
import com.jd.im.seller.message.SessionMessage;
import com.jd.im.seller.message.ShopInfo;
import com.jd.im.seller.message.StatusMessage;
import com.jd.im.seller.message.ReceiptMessage;
import com.jd.im.seller.message.TransferMessage;
import com.jd.im.seller.message.UnifiedNoticeMessage;
import com.jd.im.seller.message.UserGroupMessage;
import com.jd.im.seller.utils.AesCrypto;
import com.jd.im.seller.utils.ChatTextUtils;
import com.jd.im.seller.utils.JDToolkit;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.CacheUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：消息的解析和封装  客户端 封装 和 解析消息
 */
public final class MessageFactory {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = MessageFactory.class.getSimpleName();
    
    
    /** 解析消息*/
    public static BaseMessage parseMessage(String json) {

        // Stays null when the type is not recognised or parsing fails, so callers must handle a
        // null result.
        BaseMessage message = null;

        // A leading "#" marks the envelope form used by auth_result and failure replies, which
        // carry id, from, to, version and body instead of data. If this branch throws, the
        // exception is swallowed and control falls through to the generic parse below.
        if (json != null && json.startsWith("#")) {
            try {
                // json is reassigned before parsing, so if the JSONObject constructor throws, the
                // fallback below parses the text without the "#". Example: "#{bad" becomes "{bad",
                // fails again there, and null is returned.
                json = json.substring(1);
                JSONObject object = new JSONObject(json);
                String type = object.getString("type");
                if ("failure".equals(type)) {
                    return parseFailureMessage(object, type);
                }
                if ("auth_result".equals(type)) {// 身份验证的返回结果
                    message = parseAuthResult(object, type);
                }
                // A "#" message whose type is neither failure nor auth_result returns null here
                // and never reaches the dispatcher below.
                return message;
            } catch (Exception e) {
                // 解析失败时按普通消息继续解析
            }
        }
        try {

            JSONObject object = new JSONObject(json);
            String type = object.getString("type");
            // These three types share one parser, which uses the type string to set groupType to
            // 1, 2 or 3.
            if ("user_group".equals(type) || "user_group_popassistance".equals(type)
                    || "transfer_to_jd".equals(type)) {
                message = parseUserGroupMessage(object, type);
            } else if ("order_msg".equals(type)) {// 获取的订单列表
                message = parseOrderMessage(object);
            } else if ("jss_config".equals(type)) {
                message = parseJssConfig(object);
            } else if ("send_web_msg".equals(type)) {
                SendWebMessage sendWebMessage = parseSendWebMessage(object);
                Logger.info(TAG, "convertToSendWebMessage:  " + sendWebMessage.toString());
                message = sendWebMessage;
            } else if ("presence_web_customer".equals(type)) {
                message = parsePresenceCustomer(object);
            } else if ("presence_waiter_user".equals(type)) {
                message = parsePresenceWaiter(object);
            } else if ("server_msg".equals(type) || "send_msg_error".equals(type)) {
                message = parseServerMessage(object);

            } else if ("setting_reply_list".equals(type)) {
                message = parseQuickReply(object);
            } else if ("reconnect".equals(type)) {
                message = parseReconnect(object);
            } else if ("notice_list".equals(type) || "single_notice".equals(type)) {
                message = parseNoticeMessage(object);
            } else if ("send_sts_msg".equals(type) || "transfer_old_msg".equals(type)) {
                // The flag is true only for send_sts_msg, which goes to parseWaiterMessage;
                // transfer_old_msg passes false and goes to parseTransferContext.
                message = parseChatMessage(object, "send_sts_msg".equals(type));
            } else if ("switch_host".equals(type)) {
                message = parseSwitchHost(object);
            } else if ("msg_manager_syc_list".equals(type)) {
                message = parseSyncList(object);
            } else if ("msg_manager_syn_msg".equals(type)) {
                // For this type the logged and returned message is null.
                message = parseSyncMessage(object);
            } else if ("vender_order_msg".equals(type)) {
                message = parseOrderNotice(object);
            } else if ("unified_notice_message".equals(type)) {
                message = parseUnifiedMessage(object);
            } else {
                Logger.debug(TAG, "不能识别的消息:" + json);
            }
            Logger.debug(TAG, "convertToMessage 转换后的消息:" + message);
            return message;
        } catch (JSONException e) {
            Logger.debug(TAG, "convertToMessage <--> exception: " + e);
            e.printStackTrace();
        }
        return message;
    }
    
    
    /**
     * Returns null when messageToJson found no builder for the message class or the chosen builder
     * returned null.
     */
    public static String messageToJsonString(BaseMessage message) {
        JSONObject json = messageToJson(message);
        if (json != null) {
            return json.toString();
        }
        return null;
    }

    
    private static BaseMessage parseUnifiedMessage(JSONObject object) {
        // The result is created inside the try before any call that can throw, so the log line at
        // the end always sees a non-null object, even when "data" is missing or malformed.
        UnifiedNoticeMessage unifiedMessage = null;
        Logger.info(TAG, "convertToUnifiedMessage----------> ");
        if (object != null) {
            Logger.info(TAG, "object: " + object.toString());
            Logger.info(TAG, "convertToUnifiedMessage: " + object.toString());
        } else {
            Logger.info(TAG, "object: null ");
        }
        try {
            unifiedMessage = new UnifiedNoticeMessage();
            // The data field is read as text and handed to JsonObjectProxy, so its values are read
            // from that inner object rather than from the envelope.
            JsonObjectProxy data = new JsonObjectProxy(object.getString("data"));
            // Type code 17 is what consumers use to recognise unified notices.
            unifiedMessage.type = 17;
            unifiedMessage.title = data.getStringOrNull("title");
            unifiedMessage.content = data.getStringOrNull("content");
            unifiedMessage.receiver = data.getStringOrNull("receiver");
            unifiedMessage.time = data.getStringOrNull("time");
            // source and noticeType are Integer values that stay null when the keys are absent;
            // the switch below unboxes them only after a null check.
            unifiedMessage.source = data.getIntOrNull("source");
            unifiedMessage.noticeType = data.getIntOrNull("type");
            unifiedMessage.buzId = data.getStringOrNull("buzid");
            unifiedMessage.extend = data.getStringOrNull("extend");
            unifiedMessage.url = data.getStringOrNull("url");

            // 已知的来源和类型直接返回，其他的记录日志后返回
            if (unifiedMessage.source != null) {
                
                // Whitelisted pairs (source 2 with type 10 or 11, source 3 with type 20, source 4
                // with types 30 to 36) return early without the final log. Any other pair, for
                // example source 4 with type 37, breaks out of both switches, is logged at the end
                // and is still returned unchanged.
                switch (unifiedMessage.source) {

                    case 2:
                        if (unifiedMessage.noticeType != null) {

                            switch (unifiedMessage.noticeType) {
                            case 10:
                            case 11:
                                return unifiedMessage;
                            default:
                                break;
                            }
                        }
                        break;
                    case 3:
                        if (unifiedMessage.noticeType != null) {

                            switch (unifiedMessage.noticeType) {
                            case 20:
                                return unifiedMessage;
                            default:
                                break;
                            }
                        }
                        break;
                    case 4:
                        if (unifiedMessage.noticeType != null) {
                            switch (unifiedMessage.noticeType) {
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 34:
                            case 35:
                            case 36:
                                return unifiedMessage;
                            default:
                                break;
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "convertToUnifiedMessage 转换出现异常", e);
        }
        // Also reached after a caught exception, in which case the fields read before the failure
        // keep their values and the rest stay unset.
        Logger.info(TAG, "<----convertToUnifiedMessage(): " + unifiedMessage.toString());
        return unifiedMessage;
    }

    public static OrderNoticeMessage parseOrderNotice(JSONObject object) {
        // Builds a type 16 order notice from the fields inside "data"; every field read is
        // optional, so absent keys simply leave the field null.
        OrderNoticeMessage orderNoticeMessage = null;
        Logger.info(TAG, "convertToOrderNoticeMessage----------> ");
        if (object != null) {
            Logger.info(TAG, "object: " + object.toString());
            Logger.info(TAG, "convertToOrderNoticeMessage: " + object.toString());
        } else {
            Logger.warn(TAG, "object: null ");
        }
        try {
            // Created before "data" is read, so a missing or malformed data field still yields a
            // non-null message with only the type set.
            orderNoticeMessage = new OrderNoticeMessage();
            orderNoticeMessage.type = 16;
            JsonObjectProxy data = new JsonObjectProxy(object.getString("data"));
            orderNoticeMessage.message_id = data.getStringOrNull("message_id");
            orderNoticeMessage.content = data.getStringOrNull("content");
            orderNoticeMessage.time = data.getStringOrNull("time");
            orderNoticeMessage.handlePin = data.getStringOrNull("handle_pin");
            orderNoticeMessage.orderId = data.getStringOrNull("orderId");
            // The vendor id is read from "venderid" here, while the zlib-compressed sync path in
            // parseSyncMessage reads it from "vendorid".
            orderNoticeMessage.venderId = data.getStringOrNull("venderid");
            orderNoticeMessage.noticeType = data.getIntOrNull("type");
        } catch (Exception e) {
            Logger.error(TAG, "转换成订单消息出错", e);
        }

        Logger.info(TAG, "<----convertToOrderNoticeMessage(): " + orderNoticeMessage.toString());
        return orderNoticeMessage;

    }

    public static PresenceWaiterMessage parsePresenceWaiter(JSONObject object) {

        // Each key of "data" is a waiter name and its value is "state|remark:current/max". For
        // example {"w1":"1|busy:3/5"} gives state 1, remark "busy", currentReceptNumber 3 and
        // maxReceptNumber 5.
        PresenceWaiterMessage waiterMessage = null;
        try {
            // Type code 7 marks waiter presence updates.
            waiterMessage = new PresenceWaiterMessage();
            waiterMessage.type = 7;
            JsonObjectProxy body = new JsonObjectProxy(object.getString("data"));
            // Each key visited overwrites the same fields, so with several keys only the last
            // waiter visited is described by the result.
            Iterator keys = body.keys();
            while (keys.hasNext()) {
                // The name is assigned before the value is checked, so a key with an empty value
                // still becomes waiterName with the other fields left as they were.
                waiterMessage.waiterName = keys.next().toString();
                String value = body.getString(waiterMessage.waiterName);
                if (!TextUtils.isEmpty(value)) {
                    // split takes a regex, so the pipe must be escaped. A value without "|", such
                    // as "1", gives one part and sets nothing beyond the name; "1|busy" without a
                    // colon sets only state.
                    String[] pp = value.split("\\|");// 状态、备注---以|分割
                    if (pp.length > 1) {
                        // A non-numeric state throws NumberFormatException, which the outer catch
                        // logs; the message is returned with the fields set so far.
                        waiterMessage.state = Integer.valueOf(pp[0]);
                        // The remark and reception counts are only present when a colon follows
                        // the state part.
                        if (pp[1].contains(":")) { // 备注----如果有备注，前面有：
                            String[] R = pp[1].split(":");
                            waiterMessage.remark = R[0];
                            // 接待数
                            String[] N = R[1].split("/");
                            if (N.length > 0) {
                                waiterMessage.currentReceptNumber = Integer.valueOf(N[0]);
                                waiterMessage.maxReceptNumber = Integer.valueOf(N[1]);
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "convertToPresenceWaiterMessage 转换客服状态对象失败 ", e);
        }

        return waiterMessage;
    }

    /** 将 json对象转换成 发送消息对象 */
    public static SendWebMessage parseSendWebMessage(JSONObject object) {

        // Builds a type 4 chat message. datetime, from, to and sid come from the envelope; the
        // text comes from data.msgtext, which is itself JSON text whose "D" or "d" key holds the
        // content.
        Logger.info(TAG, "onHandlerMessageInThread(BaseMessage convertToSendWebMessage:   " + object
                + ")");
        System.out.println("convertToSendWebMessage=  " + object);
        SendWebMessage message = null;
        try {
            // The message exists before any read that can fail, so a JSONException from a required
            // key below returns a message holding only the fields read before it.
            message = new SendWebMessage();
            message.type = 4; // 消息的类型区分
            message.datetime = object.getString("datetime");

            // getString throws when "from" or "to" is missing, which ends the parse through the
            // catch at the bottom.
            message.from = object.getString("from");
            // The envelope's "to" value is kept as senderPin on the inbound message.
            message.senderPin = object.getString("to");

            if (object.getString("data") != null) {
                JsonObjectProxy data = new JsonObjectProxy(object.getString("data")); // 取到data
                String msgtext = null;
                String duration;  //  取 时间，保存在 duration里面
                // Both reads share one try: if either throws, duration becomes "" and msgtext
                // stays null, so the message ends without content.
                try {
                    msgtext = data.getStringOrNull("msgtext");
                    duration = data.getStringOrNull("duration");
                } catch (Exception e) {
                    Logger.error(TAG, "getString(msgtext) 操作异常: ", e);
                    duration = "";
                }
                
                if (msgtext != null) {
                    // msgtext is a string holding JSON, so it is parsed into its own proxy before
                    // "D" can be read.
                    JsonObjectProxy msgtextJsonObject = new JsonObjectProxy(msgtext);
                    JsonObjectProxy dataJsonObject = null;
                    try {
                        // chatinfo is optional; a failure to read it is logged and the message
                        // continues without product details.
                        dataJsonObject = data.getJsonObjectProxyOrNull("chatinfo");
                    } catch (Exception e) {
                        Logger.error(TAG, "dataJsonObject操作异常: ", e);
                    }
                    if (dataJsonObject != null) {
                        JsonObjectProxy chatinfoJsonObject = new JsonObjectProxy(dataJsonObject);
                        if (chatinfoJsonObject != null) {
                            try {
                                String chatimgurl = chatinfoJsonObject.getStringOrNull("imgurl");
                                // imgurl acts as the gate: a chatinfo object without it leaves
                                // message.chatInfo unset even if other keys are present.
                                if (chatimgurl != null) {
                                    ChatInfo chatinfo = new ChatInfo();
                                    chatinfo.imgurl = chatimgurl;
                                    chatinfo.pid = chatinfoJsonObject.getLongOrNull("pid");
                                    chatinfo.pamsUid = chatinfoJsonObject.getStringOrNull("pamsUid");
                                    chatinfo.stock = chatinfoJsonObject.getStringOrNull("stock");
                                    chatinfo.price = chatinfoJsonObject.getStringOrNull("price");
                                    chatinfo.jprice = chatinfoJsonObject.getStringOrNull("jprice");
                                    chatinfo.uid = chatinfoJsonObject.getStringOrNull("uid");
                                    // The product name arrives under the key "wname".
                                    chatinfo.productName = chatinfoJsonObject.getStringOrNull("wname");
                                    chatinfo.address = chatinfoJsonObject.getStringOrNull("address");
                                    chatinfo.sex = chatinfoJsonObject.getIntOrNull("sex");
                                    chatinfo.avatar = chatinfoJsonObject.getStringOrNull("avatar");
                                    message.chatInfo = chatinfo;
                                }
                            } catch (Exception ee) {
                                Logger.error(TAG, "chatInfo操作异常: ", ee);
                            }
                        }

                    } else {
                        Logger.debug(TAG, "chatinfo == null");
                    }
                    String content = null;
                    try {
                        // A missing sid is only logged, so content is still filled in below.
                        message.sessionId = object.getString("sid");
                    } catch (Exception e) {
                        Logger.error(TAG, "取sid异常: ", e);
                    }
                    
                    // The upper-case key is preferred; the lower-case "d" is read only when "D" is
                    // absent.
                    content = msgtextJsonObject.getStringOrNull("D"); // 取 最后的IM 服务器返回的消息
                    
                    if (content == null) {
                        content = msgtextJsonObject.getStringOrNull("d");
                    }
                    // The marker text is replaced by a readable notice and the message is flagged
                    // as a transfer. Example: f = "X" and r absent gives "来自X的转接消息，转接原因:" with an
                    // empty reason, and isStarred is true.
                    if ("#A_转接".equals(content)) {// 大小写敏感
                        message.remark = msgtextJsonObject.getStringOrNull("f");
                        message.extra = msgtextJsonObject.getStringOrNull("r");
                        message.isStarred = true;
                        content = new StringBuilder().append("来自").append(message.remark)
                                .append("的转接消息，转接原因:")
                                .append(TextUtils.isEmpty(message.extra) ? "" : message.extra)
                                .toString();
                    } else if ("#A_转接-o".equals(content)) { // 发起转接的一方
                        // The sending side of a transfer gets a confirmation naming the customer
                        // id taken from the envelope's "from".
                        content = "您将客户" + message.from + "成功转给其他同事！";
                    }
                    
                    message.content = content;
                    message.duration = duration;
                    // Called only after content and duration are assigned, so formatContent works
                    // on the final values.
                    message.formatContent();
                } else {
                    Logger.debug(TAG, "null ==  msgtext");
                }
            } else {
                Logger.debug(TAG, "null ==  data");
            }

        } catch (JSONException e) {
            Logger.error(TAG, "convertToSendWebMessage出错", e);
        }

        return message;
    }

    
    /** 解析失败消息 */
    private static BaseMessage parseFailureMessage(JSONObject object, String type) {
        if (object != null) {
            // Builds a type 19 failure message. Each field is read in its own try so that one
            // missing key does not stop the others from being filled.
            Logger.info(TAG, "object: " + object.toString());
            Logger.info(TAG, "convertToFailureMessage: " + object.toString());
        } else {
            Logger.info(TAG, "object: null ");
        }
        FailureMessage message = null;
        try {
            message = new FailureMessage();
            message.type = 19;
            try {
                message.id = object.getString("id");
            } catch (Exception e) {
                Logger.error(TAG, "异常: ", e);
            }
            try {
                message.fromUser = object.getString("from");
            } catch (Exception e) {
                Logger.error(TAG, "异常: ", e);
            }
            try {
                message.toUser = object.getString("to");
            } catch (Exception e) {
                Logger.error(TAG, "异常: ", e);
            }
            try {
                // The parser is only reached when "type" equals "failure", so errorReason holds
                // that literal.
                message.errorReason = object.getString("type");
            } catch (Exception e) {
                Logger.error(TAG, "异常: ", e);
            }
            try {
                message.version = object.getString("version");
            } catch (Exception e) {
                Logger.error(TAG, "异常: ", e);
            }
            try {
                // body is read as text and wrapped in a proxy; if it is missing, all three body
                // fields stay unset.
                JsonObjectProxy body = new JsonObjectProxy(object.getString("body"));
                try {
                    // getInt throws on a missing or non-numeric code, unlike the OrNull readers
                    // used for msg and type.
                    message.bodyCode = body.getInt("code");
                } catch (Exception e) {
                    Logger.error(TAG, "异常: ", e);
                }
                try {
                    message.bodyMsg = body.getStringOrNull("msg");
                } catch (Exception e) {
                    Logger.error(TAG, "异常: ", e);
                }
                try {
                    message.bodyType = body.getStringOrNull("type");
                } catch (Exception e) {
                    Logger.error(TAG, "异常: ", e);
                }
            } catch (Exception e) {
                Logger.error(TAG, "异常: ", e);
            }
            // The message was created first, so it is non-null here whatever failed above.
            Logger.debug(TAG, "convertToFailureMessage: " + message.toString());
        } catch (Exception e) {
            Logger.error(TAG, "异常:", e);
        }

        return message;
    }
    
    
    
    /** 服务返回的异常消息 */
    public static ServerMessage parseServerMessage(JSONObject object) {
        // Used for both server_msg and send_msg_error. The message is created only after "data"
        // parses, so a missing or malformed data field returns null.
        ServerMessage message = null;
        try {
            JsonObjectProxy data = new JsonObjectProxy(object.getString("data"));
            message = new ServerMessage();
            // Type code 3 matches what createErrorMessage produces, so server errors and locally
            // built errors look the same to consumers.
            message.type = 3;
            message.code = data.getIntOrNull("code");
            message.msgText= data.getStringOrNull("msgtext");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /** 解析  当前会话 转接前的上下文聊天消息 */
    private static MultiChatMessage parseTransferContext(JSONObject object) {
        // Rebuilds the chat history that preceded a transfer. The envelope's "data" holds a JSON
        // array; each entry becomes one SendWebMessage labelled with its sender and whether the
        // service or the customer wrote it, all collected into one type 15 MultiChatMessage with
        // messageType 2.
        MultiChatMessage multiMessage = null;
        try {
            multiMessage = new MultiChatMessage();
            multiMessage.type = 15;
            multiMessage.messageType = 2;
            // getString throws on a missing key, so the envelope must contain duration, data, sid,
            // from and to or the whole parse fails.
            object.getString("duration");   // 只校验字段存在，值未使用
            String strTime = object.getString("data");
            String sid = object.getString("sid");   // sid
            String fromPin = object.getString("from");   // fromPin
            String senderPin = object.getString("to");   // senderPin
            // The "data" text is parsed as a JSON array here, unlike most other parsers, which
            // expect an object.
            JsonArrayProxy datalist = new JsonArrayProxy(new JSONArray(strTime));
            if (datalist!=null && datalist.length()>0) {
                ArrayList<BaseMessage> messages = new ArrayList<BaseMessage>();
                StringBuilder sb = new StringBuilder();
                // msgs is assigned only after this loop completes, so an exception on any entry
                // leaves msgs unset even when earlier entries parsed.
                for (int i = 0; i < datalist.length(); i++) {
                    JsonObjectProxy item = datalist.getJsonObjectProxyOrNull(i);
                    if (item != null) {
                        // The builder is reused across entries and cleared first so each line
                        // starts from an empty buffer.
                        sb.delete(0, sb.length());
                        SendWebMessage message = new SendWebMessage();
                        String el = item.getStringOrNull("content");
                        // getBoolean throws when "servicesend" is missing or not boolean, which
                        // aborts the whole loop through the outer catch.
                        boolean isServiceSend = item.getBoolean("servicesend");
                        String sender = item.getStringOrNull("sender");
                        // Each line is prefixed with its sender: "[S 回复]" for a service reply and
                        // "[S 咨询]" for a customer question, where S is the sender value.
                        sb.append("[").append(sender);
                        if (isServiceSend) {
                            sb.append(" 回复]");
                            if (!TextUtils.isEmpty(el)) {
                                el = el.replaceAll("<a.*?href=.*?(http.*?)\".*?><img.*?/></a>?", "[图片]");
                                sb.append(ChatTextUtils.convertHtmlToText(el));
                            }

                        } else {
                            sb.append(" 咨询]");
                            if (!TextUtils.isEmpty(el)) {
                                // Customer text gets image tags replaced only when it contains
                                // "image-file", and in that case it is appended without HTML
                                // conversion.
                                if (el.contains("image-file")) {
                                    el = el.replaceAll("<img.*?src=.*?(http.*?)\".*?>", "[图片]");
                                    sb.append(el);
                                } else {
                                    sb.append(ChatTextUtils.convertHtmlToText(el));
                                }
                                
                            }
                        }
                        // Every rebuilt line is marked incoming with display type 1. from, to and
                        // senderPin come from the envelope regardless of who wrote the line; only
                        // the text prefix tells the two sides apart.
                        message.isIncoming = true;
                        message.sessionId = sid;
                        message.to=senderPin;
                        message.senderPin=senderPin;
                        message.type = 4;
                        // The time of each line comes from the entry's "created" field, not from
                        // the envelope.
                        message.datetime=item.getStringOrNull("created");
                        message.from=fromPin;
                        message.content=sb.toString();
                        message.displayType= 1;
                        messages.add(message);
                    }
                }
                multiMessage.msgs = messages;
                return multiMessage;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "转换转接前的上下文聊天消息失败",ex);
        }

        // An empty array returns multiMessage with msgs unset. After an exception, the partly built
        // multiMessage is returned too.
        return multiMessage;

    }
    
    /** 客服发来的聊天消息解析 */
    private static MultiChatMessage parseWaiterMessage(JSONObject messageJson) {
        // Parses a send_sts_msg from a waiter. data.msgtext is JSON whose "Message" field is JSON
        // again, holding the text in "D". The text is split into one message per image plus one
        // message for the remaining text, all wrapped in a type 15 MultiChatMessage with
        // messageType 1. Returns null when "Message" is missing or empty, or on any exception.
        System.out.println("parseWaiterMessage object :" + messageJson);
        try {
            MultiChatMessage message = new MultiChatMessage();
            message.type =  15;
            message.messageType = 1; // 类型：发送消息
            message.from = messageJson.getString("from");
            String to = messageJson.getString("to");
            // "data" must be present and "msgtext" inside it must exist, because getString throws
            // for missing keys.
            JsonObjectProxy data = new JsonObjectProxy(messageJson.getString("data")); // 取得data
            String duration = data.getStringOrNull("duration");
            System.out.println("duration:" + duration);
            JsonObjectProxy msgTextJsonObject = new JsonObjectProxy(data.getString("msgtext")); // 取得msgtext
            
            JsonObjectProxy messageObject = null;
            // With no "Message" value, messageObject stays null and the method falls through to
            // return null.
            if (!TextUtils.isEmpty(msgTextJsonObject.getStringOrNull("Message"))) {
                messageObject = new JsonObjectProxy(msgTextJsonObject.getStringOrNull("Message")); // 取得信息：消息
            }
            if (messageObject != null) { 
                // The session id is looked up from CacheUtils by sender rather than read from the
                // message, so it depends on that cache already holding an entry for this sender.
                message.sid = CacheUtils.getSessionId(message.from);
                String content = messageObject.getStringOrNull("D"); // 可能含有<img>表情
                if (content == null) {
                    // The fallback reads "d" from the msgtext object, not from the nested Message
                    // object.
                    content = msgTextJsonObject.getStringOrNull("d");
                }
                String datetime = msgTextJsonObject.getStringOrNull("SendDataTime");
                // IsTransferMsg is optional and treated as false when absent; it becomes isStarred
                // on every message built below.
                Boolean isTransfer = msgTextJsonObject.getBooleanOrNull("IsTransferMsg");
                if(isTransfer==null){
                    isTransfer = false;
                }
                ArrayList<BaseMessage> msgs = new ArrayList<BaseMessage>();
                // 判断是否有图片
                if (content != null && (content.contains("gallery")||content.contains("message-img"))) {
                    Logger.debug(TAG,"检测到有图片");
                    // 图片单独拆成消息，其余文字合并成一条
                    Matcher m = ChatTextUtils.linkImgPattern.matcher(content);
                    int start = 0;
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        // Text between the previous image and this one is kept, skipping the cases
                        // where the image starts the content or directly follows the previous
                        // image.
                        if (m.start() > 0 && start != m.start()) { // 图片前面还有文字
                            // Example: "ab<IMG1>cd<IMG2>" appends "ab", then an image message and
                            // a space, then "cd", another image message and a space; the buffer
                            // ends as "ab cd ", trimmed to "ab cd".
                            String s = content.substring(start, m.start());
                            sb.append(s);
                        }

                        start = m.end(); // 下一段文字的开始位置
                        SendWebMessage msg = new SendWebMessage();
                        // Group 1 of linkImgPattern is stored as the content of an image message
                        // with display type 2.
                        msg.content = m.group(1);
                        msg.senderPin=to;
                        msg.displayType=2;
                        msg.datetime=datetime;
                        msg.isStarred=isTransfer;
                        msg.isHidden=true;
                        msg.sessionId =message.sid;
                        msg.type =  4;
                        msg.from = message.from;
                        msgs.add(msg);
                        sb.append(" ");
                    }
                    // 不是最后就添加
                    if(start<content.length()){
                        String rest = content.substring(start);
                        sb.append(rest);
                    }
                    
                    // Trimming drops the spaces added per image, so content made only of images
                    // produces no text message. The text message is added after all image
                    // messages, so images precede the text in msgs.
                    String s = sb.toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        SendWebMessage msg = new SendWebMessage();
                        msg.content = ChatTextUtils.convertHtmlToText(s);
                        msg.displayType=1;
                        msg.senderPin=to;
                        msg.datetime=datetime;
                        msg.isStarred=isTransfer;
                        msg.isHidden=true;
                        msg.sessionId =message.sid;
                        msg.type =  4;
                        msg.from = message.from;
                        msgs.add(msg);
                    }
                } else {
                    SendWebMessage msg = new SendWebMessage();
                    msg.content = ChatTextUtils.convertHtmlToText(content);
                    // Content containing ".spx" gets display type 4. Only this single-message path
                    // copies duration onto the message.
                    if(content.contains(".spx")){
                        msg.displayType=4;
                    }else{
                        msg.displayType=1;
                    }
                    msg.datetime=datetime;
                    msg.isStarred=isTransfer;
                    msg.isHidden=true;
                    msg.sessionId =message.sid;
                    msg.type =  4;
                    msg.from = message.from;
                    msg.senderPin=to;
                    msg.duration=duration;
                    msgs.add(msg);
                }
                message.msgs = msgs;
                return message;
            }
        } catch (Exception e) {
            Logger.error(TAG, "客服发来的聊天信息解析失败", e);
        }
        return null;
    }

    /**处理 执行 解析 聊天消息*/
    public static MultiChatMessage parseChatMessage(JSONObject object,boolean isTransfer) {
        // true arrives only for send_sts_msg and goes to the waiter parser; false arrives for
        // transfer_old_msg and rebuilds the pre-transfer history.
        if(isTransfer){
            return  parseWaiterMessage(object);
        }else{
            return  parseTransferContext(object);
        }
  
    }

    public static SessionMessage parsePresenceCustomer(JSONObject object) {

        // Each key of "data" is a customer pin and its value is the auto-reply flag; with several
        // keys, only the last one visited remains in the result.
        SessionMessage sessionMessage = null;
        try {
            sessionMessage = new SessionMessage();
            // Type code 5 marks customer presence.
            sessionMessage.type = 5;
            JsonObjectProxy body = new JsonObjectProxy(object.getString("data"));
            Iterator keys = body.keys();
            while (keys.hasNext()) {
                sessionMessage.text = keys.next().toString(); // pin
                sessionMessage.isAutoReply = body.getBooleanOrNull(sessionMessage.text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionMessage;
    }

    public static ServerMessage createErrorMessage(int code, String msg){
        // Builds locally the same type 3 shape that parseServerMessage produces from the server,
        // so one handler can serve both.
        ServerMessage message = new ServerMessage();
        message.code = code;
        message.msgText = msg;
        message.type =3;
        return message;
    }

    /** 解析重连消息 */
    public static ReadNoticeMessage parseReconnect(JSONObject object) {
        // Reads the reconnect reply directly from the envelope: "data" as a boolean into isSent
        // and "datetime" into text, as a type 8 message.
        ReadNoticeMessage message = null;
        try {
            message = new ReadNoticeMessage();
            message.type = 8;
            JsonObjectProxy proxy = new JsonObjectProxy(object);
            message.isSent = proxy.getBooleanOrNull("data");
            message.text = proxy.getStringOrNull("datetime");
        } catch (Exception e) {
            Logger.error(TAG, "convertToReconnectMessage 转换重连消息失败 ", e);
        }
        return message;
    }

    /** 解析切换服务器地址消息 */
    public static ReceiptMessage parseSwitchHost(JSONObject object) {
        ReceiptMessage message = null;
        try {
            // Type 14 carries the host-switch reply; the new domain is stored in receiptId.
            message = new ReceiptMessage();
            message.type = 14;
            // Unlike most parsers here, this one requires data to be a JSON object. A string
            // holding JSON makes getJSONObject throw, and the message is returned with receiptId
            // unset.
            message.receiptId = new JsonObjectProxy(object.getJSONObject("data")).getStringOrNull("domain");
        } catch (Exception e) {
            Logger.error(TAG, "convertToTrackerMessage 转换host切换消息失败 ", e);
        }
        return message;
    }

    /** 解析通知消息：通知列表或单条通知 */
    public static HistoryMessage parseNoticeMessage(JSONObject object) {
        // Handles both notice_list (an array of notices in "data") and single_notice (one notice
        // as text in "data"), producing a type 11 HistoryMessage whose items holds the notices.
        Logger.info(TAG, "convertToNoticeMessage-----> ");
        if (object != null) {
            Logger.info(TAG, "object: " + object.toString());
            Logger.info(TAG, "convertToNoticeMessage: " + object.toString());
        } else {
            Logger.warn(TAG, "object: null ");
        }
        HistoryMessage message = null;
        try {
            // Created before anything that can throw, so the final log and the return always have
            // a non-null message.
            message = new HistoryMessage();
            message.type = 11;
            JsonObjectProxy proxy = new JsonObjectProxy(object);
            String type = proxy.getStringOrNull("type");
            ArrayList<ProductDetail> notices = new ArrayList<ProductDetail>();
            if ("notice_list".equals(type)) {
                // hasMore is set only for the list form.
                message.hasMore = false;
                JsonArrayProxy list = proxy.getJSONArrayOrNull("data");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        // Entries that are not objects come back null from parseNotice and are
                        // skipped, so items can be shorter than the array.
                        ProductDetail notice = parseNotice(list.getJsonObjectProxyOrNull(i));
                        if (notice != null) {
                            notices.add(notice);
                        }
                    }
                }
            } else {
                // In the single form, "data" is read as text and parsed as one notice object.
                String data = new JsonObjectProxy(object).getStringOrNull("data");
                ProductDetail notice = parseNotice(new JsonObjectProxy(data));
                if (notice != null) {
                    notices.add(notice);
                }
            }
            // items is assigned whenever no exception occurs, so an empty or absent list still
            // yields an empty list rather than null.
            message.items = notices;
        } catch (Exception e) {
            Logger.error(TAG, "convertToNoticeMessage 转换通知消息失败 ", e);
        }
        Logger.info(TAG, "<----convertToNoticeMessage(): " + message.toString());
        return message;
    }

    /**
     * Maps one notice object onto a ProductDetail; a null proxy returns null.
     */
    private static ProductDetail parseNotice(JsonObjectProxy proxy) {
        Logger.info(TAG, "convertToNotice(JSONObjectProxy proxy)-->");
        ProductDetail notice = null;
        try {
            if (proxy != null) {
                notice = new ProductDetail();
                // Notice keys are stored in ProductDetail fields with unrelated names: createdTime
                // to name, noticeId to id, noticeLogId to startTime, outNoticeId to endTime,
                // receiver to brand, summary to category, title to image, type to status, url to
                // remark. Readers of these notices must use this same mapping, which
                // parseSyncMessage also follows.
                notice.name = proxy.getStringOrNull("createdTime");
                notice.id = proxy.getLongOrNull("noticeId");
                notice.startTime = proxy.getLongOrNull("noticeLogId");
                notice.endTime = proxy.getLongOrNull("outNoticeId");
                notice.brand = proxy.getStringOrNull("receiver");
                notice.category = proxy.getStringOrNull("summary");
                notice.image = proxy.getStringOrNull("title");
                notice.status = proxy.getIntOrNull("type");
                notice.remark = proxy.getStringOrNull("url");
            } else {
                Logger.info(TAG, "convertToNotice()--> 为空!!!!");
                notice = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "JSONObjectProxy proxy 为空!!!!", e);
        }
        return notice;
    }

    /** 解析服务器返回的同步消息列表 */
    public static RecommendMessage parseSyncList(JSONObject object) {
        // Reads the reply to syncListToJson. On code 1 with non-empty content, the inner "data"
        // text is a JSON array of strings copied into items; any other code stores that text as
        // errorMsg.
        RecommendMessage message = null;
        try {
            message = new RecommendMessage();
            JsonObjectProxy data = new JsonObjectProxy(object.getString("data"));
            // code is stored in status as it is read; if "code" is absent, the intValue call below
            // throws, and the message is returned with status null and the later fields unset.
            Integer code = message.status = data.getIntOrNull("code");
            String content = data.getStringOrNull("data");
            // Example: code 0 with data "timeout" stores errorMsg "timeout" and leaves items
            // unset.
            if (code.intValue() == 1 && !TextUtils.isEmpty(content)) {
                JsonArrayProxy list = new JsonArrayProxy(new JSONArray(content));
                // An empty array leaves items unset rather than assigning an empty list.
                if (list != null && list.length() > 0) {
                    ArrayList<String> items = new ArrayList<String>();
                    for (int i = 0; i < list.length(); i++) {
                        items.add(list.getString(i));
                    }
                    message.items = items;
                }
            } else {
                message.errorMsg = content;
            }
            // These four fields are read for both success and error replies and mirror the keys
            // that syncListToJson writes.
            message.messageType = data.getIntOrNull("cType");
            message.level = data.getIntOrNull("index");
            message.count = data.getIntOrNull("pageSize");
            message.fromServer = data.getStringOrNull("fromServer");
        } catch (Exception e) {
            Logger.error(TAG, "convertToManagerSyncListMessage 转换出现异常", e);
        }
        return message;
    }

    /** 解析服务器返回的同步消息，当前总是返回 null */
    public static ArticleMessage parseSyncMessage(JSONObject object) {
        // Decodes the inner "data" text according to mType: 1 as chat records, 2 as letters, 3 as
        // notices, 4 as Base64-encoded, zlib-compressed order notices. Any code other than 1, or
        // empty content, stores that content as errorMsg.
        try {
            // One index is shared by cases 2 to 4; only one case runs per call, so it always
            // starts at 0.
            int index = 0;
            ArticleMessage message = new ArticleMessage();
            JsonObjectProxy data = new JsonObjectProxy(object.getString("data"));
            Integer mType = data.getIntOrNull("mType");
            message.messageType = mType;
            Integer code = message.code = data.getIntOrNull("code");
            String content = data.getStringOrNull("data");
            // A missing "code" makes intValue throw; the switch below unboxes mType in the same
            // way, and either exception is swallowed by the catch.
            if (code.intValue() == 1 && !TextUtils.isEmpty(content)) {
                switch (mType) {
                    case 1: {
                        JsonArrayProxy list = new JsonArrayProxy(new JSONArray(content));
                        if (list != null && list.length() > 0) {
                            ArrayList<SendWebMessage> messages = new ArrayList<SendWebMessage>();
                            for (int i = 0; i < list.length(); i++) {
                                JsonObjectProxy item = list.getJsonObjectProxyOrNull(i);
                                if (item != null) {
                                    // intValue requires "channel"; an entry without it throws and
                                    // ends the whole parse.
                                    item.getIntOrNull("channel").intValue();
                                    String text = item.getStringOrNull("content");
                                    String created = item.getStringOrNull("created");
                                    item.getLongOrNull("id");
                                    item.getLongOrNull("pid");
                                    String sid = item.getStringOrNull("sid");
                                    Integer serviceSend = item.getIntOrNull("servicesend");
                                    SendWebMessage msg = new SendWebMessage();
                                    msg.content = text;
                                    msg.datetime = created;
                                    msg.sessionId = sid;
                                    // servicesend 1 marks a line written by the service, which is
                                    // outgoing; any other value is treated as incoming. A missing
                                    // servicesend throws here.
                                    msg.isIncoming = serviceSend.intValue() != 1;
                                    // Every history record gets msgSource 1 and is passed through
                                    // formatContent like a live message.
                                    msg.msgSource = 1;
                                    msg.formatContent();
                                    messages.add(msg);
                                }
                            }
                            message.messages = messages;
                        }
                        break;
                    }
                    case 2: {
                        JsonArrayProxy list = new JsonArrayProxy(new JSONArray(content));
                        if (list != null && list.length() > 0) {
                            new ArrayList<SendWebMessage>();
                            for (; index < list.length(); index++) {
                                JsonObjectProxy item = list.getJsonObjectProxyOrNull(index);
                                if (item != null) {
                                    item.getStringOrNull("content");
                                    item.getStringOrNull("created");
                                    item.getStringOrNull("modified");
                                    item.getStringOrNull("receiver");
                                    item.getStringOrNull("sender");
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        JsonArrayProxy list = new JsonArrayProxy(new JSONArray(content));
                        if (list != null && list.length() > 0) {
                            ArrayList<ProductDetail> notices = new ArrayList<ProductDetail>();
                            for (; index < list.length(); index++) {
                                JsonObjectProxy item = list.getJsonObjectProxyOrNull(index);
                                if (item != null) {
                                    // Same key-to-field mapping as parseNotice.
                                    ProductDetail notice = new ProductDetail();
                                    notice.name = item.getStringOrNull("createdTime");
                                    notice.id = item.getLongOrNull("noticeId");
                                    notice.startTime = item.getLongOrNull("noticeLogId");
                                    notice.endTime = item.getLongOrNull("outNoticeId");
                                    notice.brand = item.getStringOrNull("receiver");
                                    notice.category = item.getStringOrNull("summary");
                                    notice.image = item.getStringOrNull("title");
                                    notice.status = item.getIntOrNull("type");
                                    notice.remark = item.getStringOrNull("url");
                                    notices.add(notice);
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // 内容为 Base64 编码的 zlib 压缩数据
                        String uncompressed = new String(JDToolkit.zlibUncompress(Base64.decode(content, 0)), "utf-8");
                        JsonArrayProxy list = new JsonArrayProxy(new JSONArray(uncompressed));
                        if (list != null && list.length() > 0) {
                            ArrayList<OrderNoticeMessage> orderNotices = new ArrayList<OrderNoticeMessage>();
                            for (; index < list.length(); index++) {
                                JsonObjectProxy item = list.getJsonObjectProxyOrNull(index);
                                if (item != null) {
                                    OrderNoticeMessage orderNotice = new OrderNoticeMessage();
                                    orderNotice.content = item.getStringOrNull("content");
                                    // The time is read from the key "item", the handler from "pin"
                                    // and the vendor id from "vendorid".
                                    orderNotice.time = item.getStringOrNull("item");
                                    orderNotice.message_id = item.getStringOrNull("message_id");
                                    orderNotice.orderId = item.getStringOrNull("orderId");
                                    orderNotice.handlePin = item.getStringOrNull("pin");
                                    orderNotice.noticeType = item.getIntOrNull("type");
                                    orderNotice.venderId = item.getStringOrNull("vendorid");
                                    orderNotices.add(orderNotice);
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                message.errorMsg = content;
            }
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return null;
    }

    
    
    /**解析快捷语列表*/
    public static ChatSessionMessage parseQuickReply(JSONObject object) {
        // Reads the quick-reply list as a type 9 ChatSessionMessage. Replies from every group in
        // groupList are flattened into one list of ShopInfo, holding the reply id and its text in
        // name; for example two groups with 2 and 3 replies give 5 items, and the group boundaries
        // are lost.
        ChatSessionMessage message = null;
        try {
            // The message is created only after "data" parses, so a missing data field returns
            // null.
            JsonObjectProxy data = new JsonObjectProxy(object.getString("data"));
            Integer resultCode = data.getIntOrNull("resultCode");
            message = new ChatSessionMessage();
            message.type=9;
            // resultCode is stored in priority; if it is absent, the comparison below unboxes null
            // and throws, so the message comes back with priority null and no groups.
            message.priority = resultCode;
            if (resultCode == 1) {
                JsonObjectProxy preparedReplyProfile = data.getJsonObjectProxyOrNull("preparedReplyProfile");
                if (preparedReplyProfile != null) {
                    ServiceGroupList  groups = new ServiceGroupList();
                    JsonArrayProxy list  = preparedReplyProfile.getJSONArrayOrNull("groupList");
                    if(list!=null && list.length()>0){
                        ArrayList<ShopInfo> gs = new ArrayList<ShopInfo>();
                        for (int i = 0; i < list.length(); i++) {
                            JsonObjectProxy item = list.getJsonObjectProxyOrNull(i);
                            if (item != null) {
                                JsonArrayProxy msglist  = item.getJSONArrayOrNull("msgList");
                                if(msglist!=null && msglist.length()>0){
                                    for (int j = 0; j < msglist.length(); j++) {
                                        JsonObjectProxy msgItem = msglist.getJsonObjectProxyOrNull(j);
                                        if(msgItem!=null){
                                            ShopInfo g= new ShopInfo();
                                            g.id = msgItem.getIntOrNull("id");
                                            g.name = msgItem.getStringOrNull("message");
                                            gs.add(g);
                                        }
                                        
                                    }
                                }
                            }
                        }
                        // items is assigned only when groupList is non-empty, yet the
                        // ServiceGroupList is still attached below with items unset.
                        groups.items = gs;
                    }
                    
                    
                    message.groups = groups;

                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Execute convertToQuickReplyMessage Error!", ex);
        }
        return message;
    }

    /**解析  获取的 订单列表  */
    public static OrderMessage parseOrderMessage(JSONObject object) {
        // Parses the reply to orderToJson as a type 2 message. The result is assigned only after
        // every order has parsed, so any failure in any order discards the whole list and returns
        // null.
        OrderMessage result = null;
        if (object != null) {
            try {
                OrderMessage orderMessage = new OrderMessage();
                orderMessage.type = 2;
                orderMessage.sid = object.getString("sid");
                // "data" is text holding a JSON array of order objects; getJSONObject throws if
                // any entry is not an object.
                JSONArray datalist = new JSONArray(object.getString("data"));
                if (datalist.length() > 0) {
                    for (int i = 0; i < datalist.length(); i++) {
                        Order order = new Order();
                        JsonObjectProxy item = new JsonObjectProxy(datalist.getJSONObject(i));
                        order.orderid = item.getStringOrNull("orderid");
                        order.orderprice = item.getStringOrNull("orderprice");
                        // Several keys land in fields with different names: "time" to datetime,
                        // "customer" to receiverAddress, "paytype" to buyerPin.
                        order.datetime = item.getStringOrNull("time");
                        order.status = item.getStringOrNull("status");
                        order.receiverAddress = item.getStringOrNull("customer");
                        order.buyerPin = item.getStringOrNull("paytype");
                        // parseOrderTrack returns null rather than an empty list when the order
                        // has no track entries.
                        order.extras = parseOrderTrack(item.getJSONArrayOrNull("orderTrack"));
                        JSONArray jsonarray = item.getJSONArrayOrNull("products");// 订单里面的物品
                        if (jsonarray != null && jsonarray.length() > 0) {
                            for (int j = 0; j < jsonarray.length(); j++) {
                                Producer apProducer = new Producer();
                                JsonObjectProxy productObject = new JsonObjectProxy(jsonarray.getJSONObject(j));
                                apProducer.id = productObject.getLongOrNull("id");
                                apProducer.imgurl = productObject.getStringOrNull("imgurl");
                                apProducer.url = productObject.getStringOrNull("url");
                                apProducer.name = productObject.getStringOrNull("productname");
                                // Products are appended to the list already held by the order, in
                                // array order.
                                order.products.add(apProducer);
                            }
                        }
                        orderMessage.orders.add(order);
                    }
                }
                result = orderMessage;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    private static ArrayList<OrderTrack> parseOrderTrack(JsonArrayProxy orderTracks){
        // Returns null for a null or empty array. Each entry has its own try, so one entry that
        // fails with JSONException is logged and skipped while the rest are kept.
        ArrayList<OrderTrack> orderTrackBeans =null;
        if(orderTracks!=null && orderTracks.length()>0){
            orderTrackBeans = new ArrayList<OrderTrack>();
            for(int i=0;i<orderTracks.length();i++){
                try {
                    // Entries that getSafeObject returns as null are skipped without logging.
                    JsonObjectProxy orderTrack = orderTracks.getSafeObject(i);
                    if(orderTrack!=null){
                        String operator = orderTrack.getStringOrNull("operator"); 
                        String content = orderTrack.getStringOrNull("content");
                        String opTime = orderTrack.getStringOrNull("opTime");
                        orderTrackBeans.add(new OrderTrack(operator, content, opTime));
                    }
                } catch (JSONException e) {
                    Logger.debug(TAG, "解析一个订单轨迹失败");
                }
            }
        }
        return orderTrackBeans;
    }
    
    
    /** 转换 协助接待 群组 对象   */
    public static UserGroupMessage parseUserGroupMessage(JSONObject object, String type) {
        // Builds a type 6 group list. groupType 3 reads flat group records with groupId,
        // groupName, status and workTime; the other types read groupid and groupname plus users,
        // either from nested subgroups under "group" or, for older payloads, from "users" on the
        // group itself.
        JSONArray groupJsonArray = null;
        UserGroupMessage message = null;
        try {
            message = new UserGroupMessage();
            message.type =  6;
            if ("user_group".equals(type)) {
                message.groupType = 1;// 内部客服组
            } else if ("user_group_popassistance".equals(type)) {
                message.groupType = 2;// 协助接待组
            } else if ("transfer_to_jd".equals(type)) {// 转接京东客服组
                message.groupType = 3;
            }
            // "data" must be text holding a JSON array; an empty array leaves customServiceGroups
            // unset while the message is still returned.
            groupJsonArray = new JSONArray(object.getString("data"));
            if (groupJsonArray != null) {
                if (groupJsonArray.length() > 0) {
                    ArrayList<CatalogMessage> catalogs = new ArrayList<CatalogMessage>();
                    int len = groupJsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JsonObjectProxy groupJsonObject = null;
                        try {
                            // An entry that is not an object leaves groupJsonObject null, yet an
                            // empty CatalogMessage is still added, so catalogs keeps one entry per
                            // array element.
                            groupJsonObject = new JsonObjectProxy(groupJsonArray.getJSONObject(i));
                        } catch (Exception e) {
                            Logger.error(TAG, "操作JsonObject异常: ", e);
                        }
                        CatalogMessage catalog = new CatalogMessage();
                        if (message.groupType == 3 && groupJsonObject != null) {

                            catalog.id = groupJsonObject.getLongOrNull("groupId"); // 组别UID
                            catalog.key = groupJsonObject.getStringOrNull("groupName");// 组别名字
                            // For this group type, status is kept in count and workTime in url.
                            catalog.count = groupJsonObject.getIntOrNull("status");
                            catalog.url = groupJsonObject.getStringOrNull("workTime");
                        } else if (groupJsonObject != null) {
                            catalog.id = groupJsonObject.getLongOrNull("groupid"); // 组别UID
                            catalog.key = groupJsonObject.getStringOrNull("groupname");// 组别名字
                            JsonArrayProxy subgroups = groupJsonObject.getJSONArrayOrNull("group");
                            if (subgroups != null) {
                                ArrayList<SessionInfo> groupUsers = new ArrayList<SessionInfo>();
                                for (int j = 0; j < subgroups.length(); j++) {
                                    // Users from all subgroups are flattened into one list for the
                                    // group; the subgroup structure is not kept.
                                    JSONArray subgroupUsers = new JsonObjectProxy(subgroups.getJSONObject(j)).getJSONArrayOrNull("users"); // 获取子分组的用户
                                    // title is the envelope's "to" value. It is set only when at
                                    // least one subgroup exists, so an empty "group" array leaves
                                    // title unset and items an empty list.
                                    catalog.title = object.getString("to");
                                    if (subgroupUsers != null && subgroupUsers.length() > 0) {
                                        JsonObjectProxy usersJsonObject = null;
                                        for (int k = 0; k < subgroupUsers.length(); k++) {
                                            try {
                                                usersJsonObject = new JsonObjectProxy(
                                                        subgroupUsers.getJSONObject(k));
                                            } catch (Exception e) {
                                                Logger.error(TAG, "new,获取usersJsonObject操作异常: ", e);
                                            }
                                            if (usersJsonObject != null) {
                                                SessionInfo user = new SessionInfo();
                                                user.id = usersJsonObject.getLongOrNull("id");
                                                // User keys map as: nickname to desc, onlineweb to
                                                // kind, presence to priority, pin to name, type to
                                                // status, status to extra.
                                                user.desc = usersJsonObject.getStringOrNull("nickname");// 昵称
                                                user.kind = usersJsonObject.getIntOrNull("onlineweb"); // 是否在线
                                                user.priority = usersJsonObject.getIntOrNull("presence");
                                                user.name = usersJsonObject.getStringOrNull("pin");
                                                user.status = usersJsonObject.getIntOrNull("type");// 设置客服状态
                                                user.extra = usersJsonObject.getStringOrNull("status");
                                                groupUsers.add(user);
                                            } else {
                                                Logger.debug(TAG, "user == null");
                                            }
                                        }
                                    } else {
                                        Logger.debug(TAG, "users == null");
                                    }
                                }
                                catalog.items = groupUsers;
                            } else {

                                // 兼容老版本
                                JSONArray users = groupJsonObject.getJSONArrayOrNull("users");
                                // In the older layout, title is set before the users are checked,
                                // so a group with no users still gets a title but no items.
                                catalog.title = object.getString("to");
                                if (users != null && users.length() > 0) {
                                    ArrayList<SessionInfo> subClient = new ArrayList<SessionInfo>();
                                    JsonObjectProxy usersJsonObject = null;
                                    for (int k = 0; k < users.length(); k++) {
                                        try {
                                            usersJsonObject = new JsonObjectProxy(
                                                    users.getJSONObject(k));
                                        } catch (Exception e) {
                                            Logger.error(TAG, "old,获取usersJsonObject操作异常: ", e);
                                        }
                                        if (usersJsonObject != null) {
                                            SessionInfo user = new SessionInfo();
                                            user.id = usersJsonObject.getLongOrNull("id");
                                            user.desc = usersJsonObject.getStringOrNull("nickname");// 昵称
                                            user.kind = usersJsonObject.getIntOrNull("onlineweb"); // 是否在线
                                            user.priority = usersJsonObject.getIntOrNull("presence");
                                            user.name = usersJsonObject.getStringOrNull("pin");
                                            user.status = usersJsonObject.getIntOrNull("type");// 设置客服状态
                                            user.extra = usersJsonObject.getStringOrNull("status");
                                            subClient.add(user);
                                        } else {
                                            Logger.debug(TAG, "user == null");
                                        }
                                    }
                                    catalog.items = subClient;
                                } else {
                                    Logger.debug(TAG, "users == null");
                                }
                            }
                        }
                        catalogs.add(catalog);
                    }
                    
                    message.customServiceGroups = catalogs;
                    return message;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "转换群组消息失败", e);
        }
        return message;
    }

    
    /**解析 初始化获取的图片配置*/
    public static JssConfigMessage parseJssConfig(JSONObject object) {
        // Reads the storage configuration as a type 1 message. The message is created only after
        // "data" parses, so a missing data field returns null.
        JSONObject data = null;
        JssConfigMessage configMessage = null;
        try {
            data = new JSONObject(object.getString("data"));

            configMessage = new JssConfigMessage();
            configMessage.type = 1;
            // serverTime takes the envelope's datetime field, not a value inside data.
            configMessage.serverTime = object.getString("datetime");

            // getString throws on each missing key; the JSONException is caught below, leaving the
            // remaining fields unset in the returned message.
            configMessage.jssAccessKey = data.getString("jssAccessKey");
            configMessage.jssFileBucketName = data.getString("jssFileBucketName");
            configMessage.jssHostName = data.getString("jssHostName");
            configMessage.jssImgBucketName = data.getString("jssImgBucketName");
            configMessage.jssSercretkey = data.getString("jssSercretkey");
            configMessage.jssTimeout = data.getString("jssTimeout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return configMessage;
    }

    /** 转换 登陆返回对象  */
    private static BaseMessage parseAuthResult(JSONObject object, String type) {
        // Reads the "#"-prefixed login reply as a type 18 LoginSuccessMessage. Every field has its
        // own try, so missing keys are logged one by one and the rest are still filled.
        if (object != null) {
            // body 中含有密钥，不输出完整内容
            Logger.info(TAG, "object: " + object.optString("type"));
            Logger.info(TAG, "convertToAuthResultBaseMessage: " + object.optString("id"));
        } else {
            Logger.info(TAG, "object: null ");
        }
        LoginSuccessMessage message = null;
        try {
            message = new LoginSuccessMessage();
            message.type = 18;
            // The session id comes from the "aid" key.
            try {message.sid = object.getString("aid");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
            try {message.id = object.getString("id");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
            try {message.fromUser = object.getString("from");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
            try {message.toUser = object.getString("to");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
            
            // msgType receives the envelope type, which is "auth_result" on this path.
            try { message.msgType = object.getString("type");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
            try {message.version = object.getString("version");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
            try {
                JsonObjectProxy body = new JsonObjectProxy(object.getString("body"));
                try {message.waiterType = body.getStringOrNull("waiterType");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}

                try {message.serverTime = body.getStringOrNull("datetime");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
                // The storage settings use different key names here than in parseJssConfig:
                // jssHost, jssSecretKey, jssFileBucket and jssImgBucket.
                try {message.jssHostName = body.getStringOrNull("jssHost");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
                try {message.jssSercretkey = body.getStringOrNull("jssSecretKey");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
                try {message.jssAccessKey = body.getStringOrNull("jssAccessKey");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
                try {message.jssFileBucketName = body.getStringOrNull("jssFileBucket");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
                try {message.jssImgBucketName = body.getStringOrNull("jssImgBucket");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
                try {message.avatarPreference = body.getStringOrNull("avatarPreference");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
                try {message.signature = body.getStringOrNull("signature");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
                try {message.approvalRule = body.getStringOrNull("approvalRule");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}
                try {message.visibility = body.getStringOrNull("visibility");} catch (Exception e) { Logger.error(TAG, "异常: ", e);}

            } catch (Exception e) {
                Logger.error(TAG, "异常: ", e);
            }
        } catch (Exception e) {
            Logger.error(TAG, "异常: ", e);
        }
    
        return message;

    }

    /** 取出消息对象值ID  */
    public static String extractMsgId(String data) {
        // Scans the raw text for the marker instead of parsing JSON, and returns "" when the
        // marker is absent. Example: {"msg_id":"m1","x":1} finds the marker at index 1 and returns
        // "m1". A space after the colon does not match the marker and gives "".
        String msgId = "";
        final String MSG_ID_MARK = "\"msg_id\":\"";
        int index = data.indexOf(MSG_ID_MARK);
        // index must be greater than 0; a marker at position 0 is ignored, which JSON object text
        // starting with "{" never has anyway.
        if (index > 0) {
            String temp = data.substring(index + MSG_ID_MARK.length());
            msgId = temp.substring(0, temp.indexOf("\""));
        }
        return msgId;
    }

    /** 根据收到的消息内容创建消息确认对象，取不到msg_id时返回null */
    public static StatusMessage createConfirmMessage(String from, String data) {
        // Empty from or data, or text without a msg_id, returns null, so no confirmation is sent
        // for it.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(data)) {
            String msgId = extractMsgId(data);
            if (!TextUtils.isEmpty(msgId)) {
                StatusMessage message = new StatusMessage();
                // The msg id is held in label, which confirmToJson later writes to both "msg_id"
                // and "data".
                message.label = msgId;
                // Type code 10 marks a confirmation.
                message.type = 10;
                message.from = from;
                return message;
            }
        }
        return null;
    }

    /**转接消息；   */

    public static JSONObject transferToJson(TransferMessage message) {
        // Returns null for a null message. Requests with isRequestJD set use the
        // transfer_request_jd form; otherwise transferType picks the type string.
        JSONObject jsonMsg = null;
        if (message != null) {
            try {
                // 判断是请求转接京东，还是普通转接
                if (message.isRequestJD) { // 请求转接京东的服务
                    jsonMsg = transferRequestToJson(message);
                } else {

                    jsonMsg = new JSONObject();
                    // A transferType other than 1 or 2 leaves "type" absent from the outgoing
                    // object.
                    if (message.transferType == 1) {
                        jsonMsg.put("type", "transfer_user");
                    } else if (message.transferType == 2) {
                        jsonMsg.put("type", "transfer_to_jdserver");
                    }
                    jsonMsg.put("from", message.from);
                    jsonMsg.put("to", "imserver.example");
                    jsonMsg.put("sid", message.sid);

                    // Here data is a nested object and sid appears both in the envelope and inside
                    // data.
                    JSONObject data = new JSONObject();
                    data.put("webpin", message.webPin);
                    data.put("toserverpin", message.toServerPin);
                    data.put("fromServerpin", message.fromServerPin);
                    data.put("sid", message.sid);
                    data.put("pid", message.pid);
                    data.put("reason", message.reason);
                    data.put("toOrgId", message.toOrgId);
                    data.put("fromOrgId", message.fromOrgId);

                    jsonMsg.put("data", data);
                }

            } catch (Exception e) {
                Logger.error(TAG, "转换转接消息失败", e);
            }

        }
        return jsonMsg;
    }

    /** 请求转接京东客服的消息   */

    public static JSONObject transferRequestToJson(TransferMessage message) {
        JSONObject jsonMsg = null;
        if (message != null) {
            try {
                jsonMsg = new JSONObject();
                jsonMsg.put("type", "transfer_request_jd");
                jsonMsg.put("from", message.from);
                jsonMsg.put("to", "server");
                jsonMsg.put("sid", message.sid);
                JSONObject data = new JSONObject();
                data.put("webPin", message.webPin);
                // Unlike transferToJson, data is written as a string holding JSON, not as a nested
                // object.
                jsonMsg.put("data", data.toString());
            } catch (Exception e) {
                Logger.error(TAG, "转换请求转接JD客服消息失败", e);
            }
        }
        return jsonMsg;
    }

    /*
     * 用户组消息 把用户组消息转换为json对象
     */
    public static JSONObject userGroupToJson(UserGroupMessage message) {
        // Sends only type and from; the reply is parsed by parseUserGroupMessage. A null message
        // throws inside the try, so the object is returned holding just the type.
        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("type", "user_group");
            jsonMsg.put("from", message.from);
        } catch (Exception ex) {
            Logger.error(TAG, "JSON数据出错  convertSupendMessageToJson", ex);
        }

        return jsonMsg;
    }

    /** 消息确认消息 记录收到消息的msg_id */
    public static JSONObject confirmToJson(StatusMessage message) {
        // The msg id in label is written to both "msg_id" and "data"; there is no "to" or "sid" in
        // a confirmation.
        JSONObject json = null;
        if (message != null) {
            try {
                json = new JSONObject();
                json.put("msg_id", message.label);
                json.put("type", "confirm_msg");
                json.put("from", message.from);
                json.put("data", message.label);
            } catch (Exception e) {
                Logger.error(TAG, "转换登出消息失败", e);
            }

        }
        return json;
    }

    /** 转换成登陆消息  */

    public static JSONObject loginToJson(ChatStateMessage message) {
        // Returns null for a null message. The account goes into data.pin from userName, and the
        // client version is a fixed literal.
        JSONObject json = null;
        if (message != null) {
            try {
                json = new JSONObject();
                json.put("type", "login");
                json.put("from", message.from);
                json.put("to", message.to);// IM服务器地址
                JSONObject data = new JSONObject();
                data.put("pin", message.userName);// 京东账号
                data.put("sid", message.sid);
                data.put("version", "3.0.03141");// clientversion

                json.put("data", data);

            } catch (Exception e) {

                Logger.error(TAG, "转换登陆消息失败", e);
            }
        }

        return json;
    }

    /** 转换成登出消息 */

    public static JSONObject logoutToJson(EmptyMessage message) {
        // Returns null for a null message. The type string is "login_out", and sid may be absent.
        JSONObject json = null;
        if (message != null) {
            try {
                json = new JSONObject();
                json.put("type", "login_out");
                json.put("from", message.from);
                json.put("sid", message.sid);// 这里的sid 有可能为空

            } catch (Exception e) {
                Logger.error(TAG, "转换登出消息失败", e);
            }

        }
        return json;
    }

    
    /**   命令服务器同步消息  */
    public static JSONObject syncItemToJson(ArticleMessage message) {
        // Returns null for a null message. The reply arrives as msg_manager_syn_msg and is decoded
        // by parseSyncMessage.
        JSONObject json = null;
        if (message != null) {
            json = new JSONObject();
            try {
                json.put("type", "msg_manager_syn_msg");
                json.put("to", "server");
                json.put("sid", message.sid);
                json.put("from", message.from);
                JSONObject dataSub = new JSONObject();
                dataSub.put("mType", message.messageType);
                // toPin depends on messageType: 1 and 2 take title, 3 and 4 take from, and any
                // other value writes no toPin.
                switch (message.messageType) {

                case 1:
                case 2:
                    dataSub.put("toPin", message.title);
                    break;
                case 3:
                case 4:
                    dataSub.put("toPin", message.from);
                    break;
                default:
                    break;
                }

                // prefix and suffix carry the requested time range as beginTime and endTime.
                dataSub.put("beginTime", message.prefix);
                dataSub.put("endTime", message.suffix);
                json.put("data", dataSub);

            } catch (Exception e) {
                Logger.error(TAG, "转换成同步消息出现错误convertToSyncItemToJson", e);
            }
        }
        return json;
    }
    /** 命令服务器同步消息列表  */
    public static JSONObject syncListToJson(RecommendMessage message) {
        JSONObject json = null;
        if (message != null) {
            json = new JSONObject();
            try {
                // The reply comes back with the same type string and is routed to parseSyncList.
                json.put("type", "msg_manager_syc_list");
                json.put("to", "server");
                json.put("sid", message.sid);
                json.put("from", message.from);
                JSONObject dataSub = new JSONObject();
                // These keys mirror what parseSyncList reads back into messageType, level and count.
                dataSub.put("cType", message.messageType);
                dataSub.put("index", message.level);
                dataSub.put("pageSize", message.count);
                json.put("data", dataSub);

            } catch (Exception e) {
                Logger.error(TAG, "转换成同步列表出现错误 convertToSyncListToJson", e);
            }

        }
        return json;
    }
     /** 请求 获取 通知消息列表  */
    public static JSONObject noticeListToJson(HistoryMessage message) {
        // Returns null for a null message. Only type, to and from are sent; the reply of type
        // notice_list goes to parseNoticeMessage.
        JSONObject json = null;
        if (message != null) {
            try {
                json = new JSONObject();
                json.put("type", "notice_list");
                json.put("to", "imserver.example");
                json.put("from", message.from);

            } catch (Exception e) {
                Logger.error(TAG, "转换请求获取通知消息失败", e);
            }

        }
        return json;
    }
    
    /** 转换 请求 获取订单列表   */
    public static JSONObject orderToJson(OrderMessage message) {
        // Returns null for a null message. orderType is sent as "data"; the reply of type
        // order_msg goes to parseOrderMessage.
        JSONObject json = null;
        if (message != null) {
            try {
                json = new JSONObject();
                json.put("type", "order_msg");
                json.put("data", message.orderType);
                json.put("from", message.from);
                json.put("to", message.to);
                json.put("sid", message.sid);
            } catch (Exception e) {
                Logger.error(TAG, "转换订单请求消息失败", e);
            }

        }
        return json;
    }

    /**快捷语请求消息  */

    public static JSONObject quickReplyToJson(ChatSessionMessage message) {
        // The pin comes from text and needAll from isEnabled; the reply, setting_reply_list, goes
        // to parseQuickReply. No "from" is sent.
        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("type", "setting_reply_request");
            jsonMsg.put("sid", message.sid);
            jsonMsg.put("to", "server");// 给服务发消息
            JSONObject data = new JSONObject();
            data.put("pin", message.text);
            data.put("needAll", message.isEnabled);
            jsonMsg.put("data", data);
        } catch (Exception ex) {

            Logger.error(TAG, "JSON数据出错  convertQuickReplyMessageToJson", ex);
        }

        return jsonMsg;
    }

    /** 重连请求消息 */

    public static JSONObject reconnectToJson(ReadNoticeMessage message) {
        // data is an empty string; the reply of type reconnect goes to parseReconnect.
        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("type", "reconnect");
            jsonMsg.put("from", message.from);
            jsonMsg.put("to", "server");
            jsonMsg.put("sid", message.sid);
            jsonMsg.put("data", "");
        } catch (Exception ex) {

            Logger.error(TAG, "JSON数据出错  convertReconnectMessageToJson", ex);
        }

        return jsonMsg;
    }
    
    

    
    /**   发送消息的转换*/
    public static JSONObject sendWebMessageToJson(SendWebMessage message) {
        
        Logger.info("covertSendWebMessageToJson:", message.toString());
        System.out.println("covertSendWebMessageToJson=   "+message);
        JSONObject json = null;
        if (message != null) {
            try {
                // Created before duration is parsed, so a non-numeric duration such as "abc"
                // throws into the catch and the method returns an empty JSON object.
                json = new JSONObject();
                int duration;
                // A null duration is sent as 0.
                if(message.duration!=null){
                    duration =Integer.parseInt(message.duration);
                }else{
                    duration=0;
                }
                json.put("from", message.from);
                json.put("to", message.to);
                json.put("sid", message.sessionId);
                JSONObject data = new JSONObject();
                data.put("duration", duration);
                data.put("type",message.displayType);
                // This first msgtext holding only "D" is replaced below, because jdata refers to
                // the same data object already placed under "data".
                JSONObject msgtextD = new JSONObject();
                msgtextD.put("D", message.content);
                data.put("msgtext", msgtextD);
                json.put("data", data);
                JSONObject jdata = data;
                JSONObject msgtext = new JSONObject();
                msgtext.put("D", message.content);
                // In org.json, put with a null value removes the key, so unset fields such as
                // receiver or groupName are left out.
                msgtext.put("R", message.receiver);
                msgtext.put("G", message.groupName);//群组名
                msgtext.put("B", message.bizId);//业务ID 
                msgtext.put("F", message.fromPin);
                msgtext.put("S", message.fontSize);
                // Visible messages go out as send_web_msg with the flat msgtext plus contentType.
                // Hidden ones go out as send_sts_msg with msgtext wrapped under "Message", the
                // same layout that parseWaiterMessage reads for inbound send_sts_msg.
                if(!message.isHidden){
                    json.put("type", "send_web_msg");
                    msgtext.put("type", message.contentType);
                    jdata.put("msgtext", msgtext);
                }else{
                    json.put("type", "send_sts_msg");
                    JSONObject msg = new JSONObject();
                    msg.put("Message",msgtext);
                    msg.put("FromUserName", message.from);
                    msg.put("SendDataTime", message.datetime);
                    msg.put("isTransferMsg", message.isStarred);
                    msg.put("Color", "WindowText");
                    msg.put("Font", "宋体, 12pt");
                    jdata.put("msgtext", msg);
                }        
                // Places the same data object under "data" again; its contents were already
                // updated through jdata.
                json.put("data", jdata);
                return json;
            } catch (Exception e) {

                Logger.error(TAG, "转换聊天发送消息失败", e);
            }

        }
        Logger.info("covertSendWebMessageToJson:", json.toString());
        return json;
    }

    /*** 转换 首页心跳消息  */
    public static JSONObject heartbeatToJson(String sid, String pin, int isOnline) {
        // sid is sent both in the envelope and inside data, with isOnline as data.status.
        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("type", "client_heartbeat");
            jsonMsg.put("from", pin);
            jsonMsg.put("to", "server");
            jsonMsg.put("sid", sid);

            JSONObject data = new JSONObject();
            data.put("sid", sid);
            data.put("status", isOnline);
            jsonMsg.put("data", data);
        } catch (Exception ex) {

            Logger.error(TAG, "JSON数据出错", ex);
        }

        return jsonMsg;
    }

    /*** 转换 登陆消息  */
    public static JSONObject createLoginJson(String sid, String pin, String version) {
        // Fixed login envelope with state 3 and the caller-supplied version.
        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("type", "login");
            jsonMsg.put("from", pin);
            jsonMsg.put("to", "imserver.example");

            JSONObject data = new JSONObject();
            data.put("pin", pin);
            data.put("sid", sid);
            data.put("state", 3);
            data.put("version", version); // 版本

            jsonMsg.put("data", data);
        } catch (Exception ex) {

            Logger.error(TAG, "JSON数据出错", ex);
        }
        return jsonMsg;
    }
    
    /*** 创建 登陆身份验证消息，token 经过加密  */
    public static JSONObject createAuthJson(String id, String from, String token, String version) {
        // Unlike the other builders, any failure here returns null instead of a partly filled
        // object. The reply arrives "#"-prefixed as auth_result and goes to parseAuthResult.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject();
            json.put("id", id);
            json.put("from", from);
            json.put("to", "im.service.example");
            json.put("type", "auth");
            json.put("version", version);

            JSONObject body = new JSONObject();
            // The token is encrypted with AesCrypto using the key from JDToolkit.getKey() before
            // it is sent.
            body.put("token", AesCrypto.encryptAes(token, JDToolkit.getKey()));
            body.put("clientVersion", version);
            body.put("clientType", "android");
            body.put("clientKind", "waiter");
            json.put("body", body);
        } catch (Exception e) {
            json = null;
            Logger.error(TAG, "创建登陆json出错", e);
        }
        return json;
    }
    
    public static JSONObject messageToJson(BaseMessage message) {
        // The first matching instanceof branch wins, so if one of these classes extends another,
        // the earlier check takes it. A null message or a class with no branch, such as
        // ServerMessage, returns null.
        JSONObject json=null;
        if (message instanceof OrderMessage) {     // 请求  订单 消息
            Logger.info("covertOrderMessageToJson:", message.toString());
            json = orderToJson((OrderMessage) message);
        } else if (message instanceof SendWebMessage) { // 请求  发送消息
            Logger.info("covertSendWebMessageToJson:", message.toString());
            json = sendWebMessageToJson((SendWebMessage) message);
        } else if (message instanceof ChatStateMessage) { // 请求  登陆消息
            Logger.info("covertLoginMessageToJson:", message.toString());
            json = loginToJson((ChatStateMessage) message);
        } else if (message instanceof EmptyMessage) {  // 请求  登出消息
            Logger.info("covertLogoutMessageToJson:", message.toString());
            json = logoutToJson((EmptyMessage) message);
        } else if (message instanceof StatusMessage) {  // 请求  发送 消息确认
            Logger.info("covertComfirmMessageToJson:", message.toString());
            json = confirmToJson((StatusMessage) message);
        } else if (message instanceof ReadNoticeMessage) {  // 请求  重连消息
            Logger.info("convertReconnectMessageToJson:", message.toString());
            json = reconnectToJson((ReadNoticeMessage) message);
        } else if (message instanceof ChatSessionMessage) {  // 请求  获取快捷语消息
            Logger.info("convertQuickReplyMessageToJson:", message.toString());
            json = quickReplyToJson((ChatSessionMessage) message);
        } else if (message instanceof HistoryMessage) {  // 请求  获取 通知消息
            Logger.info("covertNoticeMessageToJson:", message.toString());
            json = noticeListToJson((HistoryMessage) message);
        } else if (message instanceof TransferMessage) { // 请求   转接消息
            Logger.info("covertTransferMessageToJson:", message.toString());
            json = transferToJson((TransferMessage) message);
        }   else if (message instanceof UserGroupMessage) { // 请求 用户组内消息
            Logger.info("convertUserGroupMessageToJson:", message.toString());
            json = userGroupToJson((UserGroupMessage) message);
        } else if (message instanceof RecommendMessage) { // 服务命令IM消息 同步列表
            Logger.info("convertToSyncListToJson:", message.toString());
            json = syncListToJson((RecommendMessage) message);
        } else if (message instanceof ArticleMessage) {  // 服务命令IM消息 同步消息
            Logger.info("convertToSyncItemToJson:", message.toString());
            json = syncItemToJson((ArticleMessage) message);
        }
        return json;
       
    }
    
}
