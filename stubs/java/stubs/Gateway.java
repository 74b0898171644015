/*
 * Answers decoded gateway query parameters. answer() checks the app key, the doubled MD5 signature
 * over the parameters in a fixed order, the timestamp window and the token's owner through
 * WebServer. It then dispatches on method to search, get or sales, which read orders.json and
 * sales.json for that owner's venderId. Dates in the data files pass through Data.time, so
 * relative dates are resolved against today before filtering and sorting, and every response is
 * built with ChatServer.put.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the order and sales gateway (https://gw.api.360buy.com/routerjson, see
 * http.HttpRequestTask.buildUrl). It checks app_key (jos.app.key of settings.properties), the
 * access token (issued by the OAuth stand-in, WebServer), the timestamp (within 30 minutes) and the
 * signature: upper-case MD5 hex of the MD5 hex of secret + "360buy_param_json" + P +
 * "access_token" + A + "app_key" + K + "method" + M + "timestamp" + T + "v2.0" + secret, with the
 * app secret jos.app.secret. Then it answers from the data files of the token's shop (venderId of
 * data/accounts.json):
 * <ul>
 * <li>360buy.order.search / 360buy.order.fbp.search: data/orders.json filtered by order_state (a
 * comma list, empty = all), start_date / end_date on order_start_time, newest first, paged by page
 * and page_size, with order_total;</li>
 * <li>360buy.order.get / 360buy.order.fbp.get: one order by order_id;</li>
 * <li>both with only the order fields named in optional_fields (all when it is not given);</li>
 * <li>jingdong.dataservice.shopsalesbyday/byweek/bymonth.get: data/sales.json added up over the
 * day (timeId yyyy-MM-dd), the week starting on timeId or the month (timeId yyyy-MM).</li>
 * </ul>
 * Errors are {"error_response":{"code","zh_desc","en_desc"}}.
 */
public class Gateway {
    private final WebServer web;

    Gateway(WebServer web) {
        this.web = web;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String error(String code, String zh, String en) {
        JSONObject e = new JSONObject();
        ChatServer.put(e, "code", code);
        ChatServer.put(e, "zh_desc", zh);
        ChatServer.put(e, "en_desc", en);
        JSONObject r = new JSONObject();
        ChatServer.put(r, "error_response", e);
        return r.toString();
    }

    /** Answers one gateway request (query parameters already decoded). */
    String answer(Map<String, String> q) {
        String secret = Data.setting("jos.app.secret");
        String method = q.getOrDefault("method", "");
        String param = q.getOrDefault("360buy_param_json", "");
        String token = q.getOrDefault("access_token", "");
        String key = q.getOrDefault("app_key", "");
        String timestamp = q.getOrDefault("timestamp", "");
        if (!Data.setting("jos.app.key").equals(key)) {
            return error("14", "无效的app_key", "Invalid app_key");
        }
        String expected = md5(md5(secret + "360buy_param_json" + param + "access_token" + token + "app_key" + key
                + "method" + method + "timestamp" + timestamp + "v" + q.getOrDefault("v", "") + secret)).toUpperCase();
        if (!expected.equals(q.get("sign"))) {
            return error("19", "无效签名", "Invalid signature");
        }
        try {
            Date t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp);
            if (Math.abs(t.getTime() - System.currentTimeMillis()) > 30 * 60 * 1000L) {
                return error("6", "时间戳过期", "Timestamp out of range");
            }
        } catch (ParseException e) {
            return error("6", "时间戳格式错误", "Invalid timestamp");
        }
        String pin = web.tokenOwner(token);
        JSONObject account = pin == null ? null : Data.account(pin);
        if (account == null) {
            return error("18", "无效的access_token", "Invalid access_token");
        }
        JSONObject p;
        try {
            p = new JSONObject(param);
        } catch (Exception e) {
            return error("20", "参数格式错误", "Invalid 360buy_param_json");
        }
        String vender = account.optString("venderId");
        switch (method) {
            case "360buy.order.search":
                return search(vender, p, "order_search_response");
            case "360buy.order.fbp.search":
                return search(vender, p, "order_fbp_search_response");
            case "360buy.order.get":
                return get(vender, p, "order_get_response");
            case "360buy.order.fbp.get":
                return get(vender, p, "order_fbp_get_response");
            case "jingdong.dataservice.shopsalesbyday.get":
            case "jingdong.dataservice.shopsalesbyweek.get":
            case "jingdong.dataservice.shopsalesbymonth.get":
                return sales(vender, method, p.optString("timeId"));
            default:
                return error("22", "无效的方法", "Invalid method");
        }
    }

    /**
     * An order of the data file in the gateway's form (dates resolved), with the fields asked for
     * in optional_fields (a comma list; none given = all).
     */
    private static JSONObject orderInfo(JSONObject o, JSONObject p) {
        List<String> fields = Arrays.asList(p.optString("optional_fields").split("\\s*,\\s*"));
        boolean all = p.optString("optional_fields").trim().isEmpty();
        JSONObject r = new JSONObject();
        for (String k : Arrays.asList("order_id", "order_start_time", "modified", "pay_type", "order_state_remark",
                "payment_confirm_time", "order_total_price", "order_seller_price", "seller_discount", "order_payment")) {
            if (all || fields.contains(k)) {
                ChatServer.put(r, k, Data.time(o.optString(k)));
            }
        }
        if (!all && !fields.contains("item_info_list")) {
            return r;
        }
        JSONArray items = new JSONArray();
        JSONArray src = o.optJSONArray("items");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject it = src.optJSONObject(i);
            JSONObject e = new JSONObject();
            for (String k : Arrays.asList("sku_id", "outer_sku_id", "sku_name", "jd_price", "gift_point", "ware_id",
                    "item_total", "product_no")) {
                ChatServer.put(e, k, it.opt(k));
            }
            items.put(e);
        }
        ChatServer.put(r, "item_info_list", items);
        return r;
    }

    private static List<JSONObject> orders(String vender) {
        JSONArray all = Data.json("orders.json").optJSONArray("orders");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.optJSONObject(i).optString("venderId").equals(vender)) {
                list.add(all.optJSONObject(i));
            }
        }
        return list;
    }

    private String search(String vender, JSONObject p, String root) {
        List<String> states = new ArrayList<>();
        for (String s : p.optString("order_state").split(",")) {
            if (!s.trim().isEmpty()) {
                states.add(s.trim());
            }
        }
        String start = p.optString("start_date");
        String end = p.optString("end_date");
        int page = Math.max(1, Integer.parseInt(p.optString("page", "1")));
        int size = Math.max(1, Integer.parseInt(p.optString("page_size", "20")));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : orders(vender)) {
            String time = Data.time(o.optString("order_start_time"));
            if (!states.isEmpty() && !states.contains(o.optString("order_state"))) {
                continue;
            }
            if (!start.isEmpty() && time.compareTo(start) < 0 || !end.isEmpty() && time.compareTo(end) > 0) {
                continue;
            }
            found.add(o);
        }
        found.sort((a, b) -> Data.time(b.optString("order_start_time")).compareTo(Data.time(a.optString("order_start_time"))));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            list.put(orderInfo(found.get(i), p));
        }
        JSONObject os = new JSONObject();
        ChatServer.put(os, "order_total", found.size());
        ChatServer.put(os, "order_info_list", list);
        JSONObject body = new JSONObject();
        ChatServer.put(body, "code", "0");
        ChatServer.put(body, "order_search", os);
        JSONObject r = new JSONObject();
        ChatServer.put(r, root, body);
        return r.toString();
    }

    private String get(String vender, JSONObject p, String root) {
        JSONObject order = new JSONObject();
        for (JSONObject o : orders(vender)) {
            if (o.optString("order_id").equals(p.optString("order_id"))) {
                ChatServer.put(order, "orderInfo", orderInfo(o, p));
            }
        }
        JSONObject body = new JSONObject();
        ChatServer.put(body, "code", "0");
        ChatServer.put(body, "order", order);
        JSONObject r = new JSONObject();
        ChatServer.put(r, root, body);
        return r.toString();
    }

    private String sales(String vender, String method, String timeId) {
        String from;
        String to;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            day.setLenient(false);
            Calendar c = Calendar.getInstance();
            if (method.contains("bymonth")) {
                SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
                month.setLenient(false);
                c.setTime(month.parse(timeId));
                from = day.format(c.getTime());
                c.add(Calendar.MONTH, 1);
            } else {
                c.setTime(day.parse(timeId));
                from = day.format(c.getTime());
                c.add(Calendar.DATE, method.contains("byweek") ? 7 : 1);
            }
            c.add(Calendar.DATE, -1);
            to = day.format(c.getTime());
        } catch (ParseException e) {
            return error("20", "timeId格式错误", "Invalid timeId");
        }
        long pv = 0, uv = 0, qty = 0, cust = 0, pro = 0, onl = 0, onlCount = 0;
        double amount = 0;
        int days = 0;
        JSONArray all = Data.json("sales.json").optJSONArray("sales");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            String d = Data.time(s.optString("day"));
            if (!s.optString("venderId").equals(vender) || d.compareTo(from) < 0 || d.compareTo(to) > 0) {
                continue;
            }
            days++;
            pv += s.optLong("pv");
            uv += s.optLong("uv");
            qty += s.optLong("ordQtty");
            cust += s.optLong("ordCustNum");
            pro += s.optLong("ordProNum");
            amount += s.optDouble("ordAmount", 0);
            onl = Math.max(onl, s.optLong("onlProNum"));
            onlCount = Math.max(onlCount, s.optLong("onlCount"));
        }
        JSONObject obj = new JSONObject();
        if (days > 0) {
            ChatServer.put(obj, "pv", pv);
            ChatServer.put(obj, "uv", uv);
            ChatServer.put(obj, "ordQtty", qty);
            ChatServer.put(obj, "ordCustNum", cust);
            ChatServer.put(obj, "ordProNum", pro);
            ChatServer.put(obj, "onlProNum", onl);
            ChatServer.put(obj, "onlCount", onlCount);
            ChatServer.put(obj, "ordAmount", round(amount));
            ChatServer.put(obj, "avgCustPrice", cust == 0 ? 0 : round(amount / cust));
            ChatServer.put(obj, "avgOrdPrice", qty == 0 ? 0 : round(amount / qty));
            ChatServer.put(obj, "avgCustOrdNum", cust == 0 ? 0 : Math.round((double) qty / cust));
            ChatServer.put(obj, "ordRate", uv == 0 ? 0 : round(100.0 * qty / uv));
            ChatServer.put(obj, "custRate", uv == 0 ? 0 : round(100.0 * cust / uv));
        }
        JSONObject dto = new JSONObject();
        ChatServer.put(dto, "message", days > 0 ? "success" : "no data");
        ChatServer.put(dto, "obj", obj);
        JSONObject body = new JSONObject();
        ChatServer.put(body, "code", 0);
        ChatServer.put(body, "resultDTO", dto);
        JSONObject r = new JSONObject();
        ChatServer.put(r, method.replace('.', '_') + "_responce", body);
        return r.toString();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
