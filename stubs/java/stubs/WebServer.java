/*
 * Answers loopback http and https requests by Host header plus path. handle strips any port from
 * the host, drops the request unanswered when that host is marked down, and passes storage.host
 * requests to Storage. Every other request is dispatched on host+path to small handlers that reply
 * with JSON, GBK text or simple HTML pages built from the data files. The tokens issued by oauth
 * and loginToken live in two maps that tokenOwner and passport read later, so a token must be
 * requested before it is used. Tests set overrides with set and setDown, and read the recorded
 * requests through copies of the synchronized lists.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's web services, http on port 80 and https on port 443 of loopback, told
 * apart by the Host header (stubs/hosts maps every name to 127.0.0.1). The https certificate is
 * made by stubs/build.sh into target/stubs/server.p12, next to the trust store the JVM is given
 * with -Djavax.net.ssl.trustStore.
 * <ul>
 * <li>chat.example/clientRoute.action: "host:port" of the chat stand-in (chat.route);
 * /domainList.action: JSON array of the chat host names (chat.domains).</li>
 * <li>support.chat.example/tracker/addTrackerInfo.action: keeps the connection statistics (token
 * must be aes.key); /client_advice/clientAdvice.action: keeps the feedback, answers
 * {"code":1,"info":URL-encoded thanks}. {@link #setDown} takes a host's services down.</li>
 * <li>chat.seller.example/clientApi/checkVersion.action: compares version with update.latest and
 * update.minimum and update.unsupported (isObsolete 3 = up to date, 1 with code 403 = may update,
 * 2 = must update, 0 = no longer supported), GBK; {@link #set} gives other versions;
 * /download/*.apk: the file update.apk.</li>
 * <li>shop.chat.example/client/validateShopAuth.action: hasAuth, cooperateType, waiterType of the
 * account (data/accounts.json).</li>
 * <li>chat.shop.example/token/getLoginToken.action: a login token for a pin and its chat session.</li>
 * <li>auth.shop.example/oauth/token: OAuth password grant (client_id and client_secret as in
 * settings, password as MD5 hex of MD5 hex), answers GBK; the access token opens the gateway.</li>
 * <li>gw.api.360buy.com/routerjson: the order and sales gateway (Gateway).</li>
 * <li>passport.example/uc/nplogin?t=..&amp;ReturnUrl=..: takes a login token, sets a cookie and
 * redirects; order.shop.example order page, m.shop.example product and notice pages, any
 * /img/*.gif: plain pages from data/orders.json for the web view.</li>
 * <li>storage.host: the file storage (Storage).</li>
 * </ul>
 */
public class WebServer {
    /** A 1x1 transparent GIF for image requests. */
    private static final byte[] GIF = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    private final ChatServer chat;
    private final Gateway gateway = new Gateway(this);
    private final Storage storage = new Storage();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    private final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> trackerReports = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> versionChecks = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> routeRequests = Collections.synchronizedList(new ArrayList<>());

    /** Settings of this stand-in that replace those of settings.properties (see {@link #set}). */
    private final Map<String, String> ownSettings = new ConcurrentHashMap<>();
    /** Hosts whose services are down: their requests are dropped without an answer. */
    private final java.util.Set<String> down = ConcurrentHashMap.newKeySet();

    /** chat may be null; then login tokens are given without a session check. */
    public WebServer(ChatServer chat) {
        this.chat = chat;
    }

    public void start(int httpPort, int httpsPort) throws Exception {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in web server");
            t.setDaemon(true);
            t.setUncaughtExceptionHandler(StandIns.OWN_ERRORS);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        SSLContext ssl = sslContext();
        // Creating one engine now runs the TLS classes' static set-up with the security providers
        // of this moment: Robolectric puts Conscrypt first later on, whose EC parameters the JDK's
        // TLS set-up cannot use.
        ssl.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String trust = System.getProperty("javax.net.ssl.trustStore");
        File store = trust != null ? new File(new File(trust).getParentFile(), "server.p12")
                : Data.projectFile("target/stubs/server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Issues a gateway access token for the pin, as the OAuth stand-in does. */
    public String issueAccessToken(String pin) {
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, pin);
        return token;
    }

    /**
     * Gives this stand-in its own value of a setting it reads (update.latest, update.minimum,
     * update.unsupported, chat.domains), as a new release or server list would; null goes back
     * to settings.properties.
     */
    public void set(String key, String value) {
        if (value == null) {
            ownSettings.remove(key);
        } else {
            ownSettings.put(key, value);
        }
    }

    private String setting(String key) {
        String v = ownSettings.get(key);
        return v != null ? v : Data.setting(key);
    }

    /** Takes the services of this host down (requests dropped unanswered) or up again. */
    public void setDown(String host, boolean isDown) {
        if (isDown) {
            down.add(host);
        } else {
            down.remove(host);
        }
    }

    /** Revokes every gateway access token issued so far, as the OAuth server does when a token is withdrawn. */
    public void revokeAccessTokens() {
        accessTokens.clear();
    }

    String tokenOwner(String token) {
        return token == null ? null : accessTokens.get(token);
    }

    /** Feedback received, as sent (adviceClient JSON with its texts URL-decoded). */
    public List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Route requests received (their form fields), oldest first. */
    public List<Map<String, String>> routeRequests() {
        return new ArrayList<>(routeRequests);
    }

    /** Version checks received (their query fields), oldest first. */
    public List<Map<String, String>> versionChecks() {
        return new ArrayList<>(versionChecks);
    }

    /** Connection statistics received (trakcerInfo JSON). */
    public List<JSONObject> trackerReports() {
        return new ArrayList<>(trackerReports);
    }

    static Map<String, String> parseForm(String text, Charset charset) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, charset.name()), URLDecoder.decode(v, charset.name()));
            } catch (Exception e) {
                map.put(k, v);
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        // An empty body or a HEAD request sends length -1, so HttpExchange writes no body; for
        // HEAD with a non-empty body, Content-Length is set by hand so the header still reports
        // the body's size.
        boolean empty = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        if (empty && body != null && body.length > 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static void text(HttpExchange ex, int status, String type, String body, Charset charset) throws IOException {
        send(ex, status, type + ";charset=" + charset.name(), body.getBytes(charset));
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        text(ex, 200, "application/json", body.toString(), StandardCharsets.UTF_8);
    }

    private static void page(HttpExchange ex, int status, String title, String body) throws IOException {
        text(ex, status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + html(title)
                + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>", StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            // The port is cut off so that "chat.example:80" and "chat.example" reach the same
            // case, and names are compared in lower case.
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            if (down.contains(host)) {
                ex.close();
                return;
            }
            if (host.equals(Data.setting("storage.host"))) {
                storage.handle(ex);
                return;
            }
            byte[] body = Storage.readAll(ex.getRequestBody());
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            // ISO-8859-1 maps each byte to one char, so the percent escapes reach parseForm
            // unchanged and are decoded there as UTF-8.
            Map<String, String> form = parseForm(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            switch (host + path) {
                case "chat.example/clientRoute.action":
                    routeRequests.add(form);
                    if (form.getOrDefault("pin", "").isEmpty()) {
                        text(ex, 400, "text/plain", "pin missing", StandardCharsets.UTF_8);
                    } else {
                        text(ex, 200, "text/plain", Data.setting("chat.route"), StandardCharsets.UTF_8);
                    }
                    return;
                case "chat.example/domainList.action":
                    json(ex, new JSONArray(java.util.Arrays.asList(setting("chat.domains").split("\\s*,\\s*"))));
                    return;
                case "support.chat.example/tracker/addTrackerInfo.action":
                    tracker(ex, form);
                    return;
                case "support.chat.example/client_advice/clientAdvice.action":
                    feedback(ex, form);
                    return;
                case "chat.seller.example/clientApi/checkVersion.action":
                    versionChecks.add(q);
                    version(ex, q);
                    return;
                case "shop.chat.example/client/validateShopAuth.action":
                    shopAuth(ex, form);
                    return;
                case "chat.shop.example/token/getLoginToken.action":
                    loginToken(ex, form);
                    return;
                case "auth.shop.example/oauth/token":
                    oauth(ex, parseForm(ex.getRequestURI().getRawQuery(), Charset.forName("GBK")));
                    return;
                case "gw.api.360buy.com/routerjson":
                    json(ex, gateway.answer(q));
                    return;
                case "passport.example/uc/nplogin":
                    passport(ex, q);
                    return;
                case "order.shop.example/order/order_orderInfoPage.action":
                    orderPage(ex, q.get("orderId"));
                    return;
                default:
                    break;
            }
            if (host.equals("chat.seller.example") && path.startsWith("/download/") && path.endsWith(".apk")) {
                File apk = Data.projectFile(Data.setting("update.apk"));
                if (apk.isFile()) {
                    send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                } else {
                    page(ex, 404, "文件不存在", "");
                }
            } else if (path.startsWith("/img/") && path.endsWith(".gif") || host.equals("m.shop.example") && path.startsWith("/img/")) {
                send(ex, 200, "image/gif", GIF);
            } else if (host.equals("m.shop.example") && path.matches("/product/[^/]+\\.html")) {
                productPage(ex, path.substring("/product/".length(), path.length() - ".html".length()));
            } else if (host.equals("m.shop.example") && path.matches("/notice/[^/]+\\.html")) {
                page(ex, 200, "通知 " + path.replaceAll("\\D", ""), "<p>通知内容见消息中心。</p>");
            } else {
                page(ex, 404, "页面不存在", "<p>" + html(host + path) + "</p>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                text(ex, 500, "text/plain", String.valueOf(e), StandardCharsets.UTF_8);
            } catch (IOException ignored) {
            }
        }
    }

    private void tracker(HttpExchange ex, Map<String, String> form) throws IOException {
        if (!Data.setting("aes.key").equals(form.get("token"))) {
            text(ex, 403, "application/json", "{\"code\":0,\"msg\":\"invalid token\"}", StandardCharsets.UTF_8);
            return;
        }
        try {
            trackerReports.add(new JSONObject(form.getOrDefault("trakcerInfo", "")));
        } catch (Exception e) {
            text(ex, 400, "application/json", "{\"code\":0,\"msg\":\"trakcerInfo is no JSON\"}", StandardCharsets.UTF_8);
            return;
        }
        json(ex, "{\"code\":1}");
    }

    private void feedback(HttpExchange ex, Map<String, String> form) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject advice = new JSONObject(form.getOrDefault("adviceClient", ""));
            String content = URLDecoder.decode(advice.optString("adviceContent"), "UTF-8");
            ChatServer.put(advice, "advicePin", URLDecoder.decode(advice.optString("advicePin"), "UTF-8"));
            ChatServer.put(advice, "adviceContent", content);
            if (content.trim().isEmpty()) {
                ChatServer.put(reply, "code", 0);
                ChatServer.put(reply, "info", URLEncoder.encode("反馈内容不能为空", "UTF-8"));
            } else {
                feedback.add(advice);
                ChatServer.put(reply, "code", 1);
                ChatServer.put(reply, "info", URLEncoder.encode("提交成功，感谢您的反馈！", "UTF-8"));
            }
        } catch (Exception e) {
            ChatServer.put(reply, "code", 0);
            ChatServer.put(reply, "info", URLEncoder.encode("反馈格式错误", "UTF-8"));
        }
        json(ex, reply);
    }

    /** Compares dotted versions by their numbers: -1, 0 or 1. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != r) {
                return p < r ? -1 : 1;
            }
        }
        return 0;
    }

    private void version(HttpExchange ex, Map<String, String> q) throws IOException {
        String version = q.getOrDefault("version", "");
        String latest = setting("update.latest");
        JSONObject reply = new JSONObject();
        String url = "http://chat.seller.example/download/seller-" + latest + ".apk";
        if (compareVersions(version, latest) >= 0) {
            ChatServer.put(reply, "code", 200);
            ChatServer.put(reply, "info", "已是最新版本");
            ChatServer.put(reply, "isObsolete", 3);
            ChatServer.put(reply, "url", "");
        } else if (compareVersions(version, setting("update.unsupported")) < 0) {
            ChatServer.put(reply, "code", 403);
            ChatServer.put(reply, "info", Data.setting("update.info"));
            ChatServer.put(reply, "isObsolete", 0);
            ChatServer.put(reply, "url", url);
        } else if (compareVersions(version, setting("update.minimum")) < 0) {
            ChatServer.put(reply, "code", 403);
            ChatServer.put(reply, "info", Data.setting("update.info"));
            ChatServer.put(reply, "isObsolete", 2);
            ChatServer.put(reply, "url", url);
        } else {
            ChatServer.put(reply, "code", 403);
            ChatServer.put(reply, "info", Data.setting("update.info"));
            ChatServer.put(reply, "isObsolete", 1);
            ChatServer.put(reply, "url", url);
        }
        text(ex, 200, "application/json", reply.toString(), Charset.forName("GBK"));
    }

    private void shopAuth(HttpExchange ex, Map<String, String> form) throws IOException {
        JSONObject a = Data.account(form.getOrDefault("pin", ""));
        boolean ok = a != null && "waiter".equals(a.optString("role")) && !a.optBoolean("disabled");
        JSONObject reply = new JSONObject();
        ChatServer.put(reply, "hasAuth", ok);
        ChatServer.put(reply, "cooperateType", ok ? a.optString("cooperateType") : "");
        ChatServer.put(reply, "waiterType", ok ? a.optString("waiterType") : "");
        json(ex, reply);
    }

    private void loginToken(HttpExchange ex, Map<String, String> form) throws IOException {
        String pin = form.getOrDefault("clientPin", "");
        String sid = form.get("clientsid");
        boolean ok = Data.account(pin) != null && (chat == null || pin.equals(chat.sessionOwner(sid)));
        JSONObject reply = new JSONObject();
        if (!ok) {
            ChatServer.put(reply, "code", 401);
            ChatServer.put(reply, "msg", "会话无效");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            loginTokens.put(token, pin);
            ChatServer.put(reply, "token", token);
            ChatServer.put(reply, "clientPin", pin);
            ChatServer.put(reply, "loginToken", Gateway.md5(token + pin));
            ChatServer.put(reply, "userIp", ex.getRemoteAddress().getAddress().getHostAddress());
        }
        json(ex, reply);
    }

    private void oauth(HttpExchange ex, Map<String, String> q) throws IOException {
        JSONObject reply = new JSONObject();
        JSONObject a = Data.account(q.getOrDefault("username", ""));
        String error = null;
        if (!"password".equals(q.get("grant_type"))) {
            error = "unsupported grant_type";
        } else if (!Data.setting("jos.app.key").equals(q.get("client_id"))
                || !Data.setting("jos.app.secret").equals(q.get("client_secret"))) {
            error = "invalid client";
        } else if (a == null || a.optBoolean("disabled")
                || !Gateway.md5(Gateway.md5(a.optString("password"))).equals(q.getOrDefault("password", "").toLowerCase())) {
            error = "用户名或密码错误";
        }
        if (error != null) {
            ChatServer.put(reply, "error_description", error);
            ChatServer.put(reply, "code", 401);
        } else {
            ChatServer.put(reply, "access_token", issueAccessToken(a.optString("pin")));
            ChatServer.put(reply, "code", 0);
            ChatServer.put(reply, "expires_in", 86400);
            ChatServer.put(reply, "scope", q.getOrDefault("scope", "read"));
            ChatServer.put(reply, "time", Data.now());
            ChatServer.put(reply, "user_nick", a.optString("nickname"));
        }
        text(ex, 200, "application/json", reply.toString(), Charset.forName("GBK"));
    }

    private void passport(HttpExchange ex, Map<String, String> q) throws IOException {
        String pin = loginTokens.get(q.getOrDefault("t", ""));
        String back = q.get("ReturnUrl");
        if (pin == null) {
            page(ex, 200, "登录已失效", "<p>请重新登录。</p>");
        } else if (back == null || back.isEmpty()) {
            page(ex, 200, "已登录", "<p>" + html(pin) + "</p>");
        } else {
            ex.getResponseHeaders().add("Set-Cookie", "pt_key=" + q.get("t") + "; Path=/");
            ex.getResponseHeaders().set("Location", back);
            send(ex, 302, null, null);
        }
    }

    private static JSONObject findOrder(String id) {
        JSONArray all = Data.json("orders.json").optJSONArray("orders");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.optJSONObject(i).optString("order_id").equals(id)) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    private void orderPage(HttpExchange ex, String id) throws IOException {
        JSONObject o = findOrder(id);
        if (o == null) {
            page(ex, 404, "订单不存在", "<p>" + html(id) + "</p>");
            return;
        }
        StringBuilder sb = new StringBuilder("<table>");
        for (String[] row : new String[][] {{"订单号", "order_id"}, {"下单时间", "order_start_time"}, {"状态", "order_state_remark"},
                {"支付方式", "pay_type"}, {"订单金额", "order_total_price"}, {"运费", "order_seller_price"},
                {"优惠", "seller_discount"}, {"应付", "order_payment"}}) {
            sb.append("<tr><th>").append(row[0]).append("</th><td>").append(html(Data.time(o.optString(row[1])))).append("</td></tr>");
        }
        sb.append("</table><ul>");
        JSONArray items = o.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            sb.append("<li><a href=\"http://m.shop.example/product/").append(html(it.optString("sku_id"))).append(".html\">")
                    .append(html(it.optString("sku_name"))).append("</a> × ").append(it.optInt("item_total"))
                    .append(" ￥").append(html(it.optString("jd_price"))).append("</li>");
        }
        page(ex, 200, "订单详情", sb.append("</ul>").toString());
    }

    private void productPage(HttpExchange ex, String sku) throws IOException {
        JSONArray all = Data.json("orders.json").optJSONArray("orders");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONArray items = all.optJSONObject(i).optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject it = items.optJSONObject(j);
                if (it.optString("sku_id").equals(sku)) {
                    page(ex, 200, it.optString("sku_name"), "<p>商品编号 " + html(sku) + "</p><p>价格 ￥"
                            + html(it.optString("jd_price")) + "</p>");
                    return;
                }
            }
        }
        page(ex, 404, "商品不存在", "<p>" + html(sku) + "</p>");
    }

}
