package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the file storage that the app's storage client (com.jd.storage) uploads chat
 * images and files to (host storage.host of settings.properties, given to the app in the chat
 * login reply). Signed requests carry "Token: jingdong accessKey:signature", the signature being
 * Base64 HMAC-SHA1, keyed with storage.secret.key, of "VERB\nContent-Type\nDate\n" + the URL-decoded
 * request path; the Date must be within 15 minutes.
 * <ul>
 * <li>PUT /platform/bucket/key (signed) keeps the bytes and content type (409 code 106 if the key
 * exists already).</li>
 * <li>PUT /outLinkServicePoint/bucket/key?invalidTime=s&amp;isSecret=b (signed) opens a link and
 * answers its path "bucket/key"; GET /outLinkServicePoint/bucket/key (the link, unsigned) returns
 * the bytes while the link is open (invalidTime 0 = for good).</li>
 * </ul>
 * Errors answer {"code","message","requestId"} with the storage error codes (107 no such object,
 * 111 signature check failed).
 */
public class Storage {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    /** Open links: bucket/key to the expiry time in ms (0 = none). */
    private final Map<String, Long> links = new ConcurrentHashMap<>();

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String code, String message) throws IOException {
        String body = "{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"requestId\":\""
                + Long.toHexString(System.nanoTime()) + "\"}";
        WebServer.send(ex, status, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(Data.setting("storage.secret.key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static boolean authorised(HttpExchange ex) {
        try {
            String token = ex.getRequestHeaders().getFirst("Token");
            String date = ex.getRequestHeaders().getFirst("Date");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (token == null || date == null) {
                return false;
            }
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            if (Math.abs(f.parse(date.trim()).getTime() - System.currentTimeMillis()) > 15 * 60 * 1000L) {
                return false;
            }
            String toSign = ex.getRequestMethod() + "\n" + (type == null ? "" : type.trim()) + "\n" + date.trim() + "\n"
                    + URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            return token.equals("jingdong " + Data.setting("storage.access.key") + ":" + sign(toSign));
        } catch (Exception e) {
            return false;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getRawPath().split("/", 4);
        if (parts.length < 4 || parts[2].isEmpty() || parts[3].isEmpty()) {
            reply(ex, 400, "107", "bucket and object key expected");
            return;
        }
        String point = parts[1];
        String name = URLDecoder.decode(parts[2], "UTF-8") + "/" + URLDecoder.decode(parts[3], "UTF-8");
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        if ("outLinkServicePoint".equals(point) && "GET".equals(method)) {
            Long expiry = links.get(name);
            if (expiry == null || expiry != 0 && expiry < System.currentTimeMillis() || !objects.containsKey(name)) {
                reply(ex, 404, "107", "no such link");
                return;
            }
            WebServer.send(ex, 200, types.get(name), objects.get(name));
            return;
        }
        if (!"platform".equals(point) && !"outLinkServicePoint".equals(point)) {
            reply(ex, 404, "107", "no such service point");
            return;
        }
        if (!authorised(ex)) {
            reply(ex, 403, "111", "signature check failed");
            return;
        }
        if ("outLinkServicePoint".equals(point)) {
            if (!"PUT".equals(method)) {
                reply(ex, 405, "-1", "method not allowed");
                return;
            }
            if (!objects.containsKey(name)) {
                reply(ex, 404, "107", "no such object");
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> q = WebServer.parseForm(query, StandardCharsets.UTF_8);
            long seconds = 0;
            try {
                seconds = Long.parseLong(q.getOrDefault("invalidTime", "0"));
            } catch (NumberFormatException ignored) {
            }
            links.put(name, seconds <= 0 ? 0L : System.currentTimeMillis() + seconds * 1000);
            WebServer.send(ex, 200, "text/plain;charset=UTF-8", (parts[2] + "/" + parts[3]).getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (method) {
            case "PUT":
                if (objects.containsKey(name)) {
                    reply(ex, 409, "106", "object exists");
                    return;
                }
                objects.put(name, body);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                types.put(name, type == null ? "application/octet-stream" : type);
                WebServer.send(ex, 200, null, new byte[0]);
                return;
            default:
                reply(ex, 405, "-1", "method not allowed");
        }
    }
}
