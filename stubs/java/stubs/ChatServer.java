package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the chat (IM) server that the app's service (server.SocketManager) talks to: TCP
 * port 6180 on loopback, newline-framed UTF-8 JSON both ways.
 * <ul>
 * <li>#auth: decrypts the token with the AES key of settings.properties (aes.key, the value
 * JDToolkit.getKey() gives the app), checks pin and password against data/accounts.json, answers
 * #auth_result with a new session id ("aid") and the storage stand-in's host, buckets and keys, or
 * #failure (102 wrong name or password, 106 account disabled). A second login of the same pin
 * ends the first (server_msg code 5).</li>
 * <li>login: delivers the pin's pending messages (notices of data/chat.json, chat messages that
 * came while it was away), each with a msg_id, until the app confirms it with confirm_msg.</li>
 * <li>reconnect with a known session id: {"type":"reconnect","data":true}, then the pending
 * messages; unknown session: data false. login_out ends the session and the connection.</li>
 * <li>client_heartbeat: answered with one space (always after a newline).</li>
 * <li>send_web_msg / send_sts_msg: relayed to the named user (a customer is simply another
 * connection, logged in with a customer account), with datetime, session id and msg_id added; a
 * customer's messages go to the seller that last served or took over the customer.</li>
 * <li>user_group, transfer_request_jd (answered with transfer_to_jd), setting_reply_request
 * (setting_reply_list) from data/chat.json; order_msg with the customer's orders of
 * data/orders.json.</li>
 * <li>transfer_user / transfer_to_jdserver: hands the customer to another seller (or to a member
 * of a skill group): the new seller gets the "#A_转接" message and the earlier chat
 * (transfer_old_msg), the old one "#A_转接-o".</li>
 * </ul>
 */
public class ChatServer {
    private final int port;
    private ServerSocket serverSocket;
    private volatile boolean running;
    private final AtomicLong ids = new AtomicLong(1);
    private volatile boolean holding;
    private final java.util.concurrent.atomic.AtomicInteger held = new java.util.concurrent.atomic.AtomicInteger();

    /** Session id to pin; kept until login_out, so that reconnect finds it. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Logged-in connections by pin. */
    private final Map<String, Conn> online = new ConcurrentHashMap<>();
    /** Unconfirmed messages by pin, msg_id to JSON text. */
    private final Map<String, Map<String, String>> pending = new ConcurrentHashMap<>();
    /** Customer pin to the seller serving the customer. */
    private final Map<String, String> serving = new ConcurrentHashMap<>();
    /** Chat lines by customer pin, for transfer_old_msg. */
    private final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();
    private final List<Conn> conns = new ArrayList<>();

    public ChatServer(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        running = true;
        loadNotices();
        Thread t = new Thread(this::acceptLoop, "stand-in chat server");
        t.setDaemon(true);
        t.setUncaughtExceptionHandler(StandIns.OWN_ERRORS);
        t.start();
    }

    public synchronized void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (conns) {
            for (Conn c : conns) {
                c.close();
            }
            conns.clear();
        }
        online.clear();
    }

    /** The pin a session id belongs to, or null (used by the login token stand-in). */
    public String sessionOwner(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    /** Whether the pin is logged in now. */
    public boolean isOnline(String pin) {
        return online.containsKey(pin);
    }

    /** While on, answers to #auth wait (a slow server); off lets them go. */
    public void hold(boolean on) {
        holding = on;
    }

    /** Number of #auth answers waiting now because of hold. */
    public int heldAnswers() {
        return held.get();
    }

    /** Cuts the pin's connection as a failing network would: no login_out, the session stays for reconnect. */
    public void drop(String pin) {
        Conn c = online.get(pin);
        if (c != null) {
            c.close();
        }
    }

    /** Sends one frame of text to the pin's connection now (server events the data files don't cover). */
    public void send(String pin, String text) {
        Conn c = online.get(pin);
        if (c != null) {
            c.send(text);
        }
    }

    /** Unconfirmed messages waiting for the pin (JSON texts). */
    public List<String> pendingFor(String pin) {
        Map<String, String> p = pending.get(pin);
        return p == null ? new ArrayList<>() : new ArrayList<>(p.values());
    }

    /** Adds a message for the pin (type and data as the app parses them), delivered now if the pin is online. */
    public void push(String pin, String type, Object data) {
        JSONObject msg = new JSONObject();
        put(msg, "type", type);
        put(msg, "to", pin);
        put(msg, "datetime", Data.now());
        put(msg, "data", data);
        deliver(pin, msg);
    }

    private void loadNotices() {
        JSONObject notices = Data.json("chat.json").optJSONObject("notices");
        if (notices == null) {
            return;
        }
        for (java.util.Iterator<String> it = notices.keys(); it.hasNext();) {
            String pin = it.next();
            JSONArray list = notices.optJSONArray(pin);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject n = list.optJSONObject(i);
                JSONObject msg = new JSONObject();
                put(msg, "type", n.optString("type"));
                put(msg, "to", pin);
                put(msg, "datetime", Data.now());
                put(msg, "data", resolveTimes(n.opt("data")));
                queue(pin, msg);
            }
        }
    }

    private static Object resolveTimes(Object data) {
        if (data instanceof JSONObject) {
            JSONObject o = (JSONObject) data;
            for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
                String k = it.next();
                Object v = o.opt(k);
                if (v instanceof String) {
                    put(o, k, Data.time((String) v));
                }
            }
        }
        return data;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                Conn c = new Conn(s);
                synchronized (conns) {
                    conns.add(c);
                }
                Thread t = new Thread(c, "stand-in chat connection");
                t.setDaemon(true);
                t.setUncaughtExceptionHandler(StandIns.OWN_ERRORS);
                t.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String newMsgId() {
        return "m" + System.currentTimeMillis() + "-" + ids.getAndIncrement();
    }

    /** Gives msg a msg_id, keeps it until confirmed, and sends it if the pin is online. */
    private void deliver(String pin, JSONObject msg) {
        String text = queue(pin, msg);
        Conn c = online.get(pin);
        if (c != null && c.ready) {
            c.send(text);
        }
    }

    private String queue(String pin, JSONObject msg) {
        // msg_id comes after type, so that the app finds it (not at index 0, no spaces).
        JSONObject withId = new JSONObject();
        put(withId, "type", msg.optString("type"));
        String id = newMsgId();
        put(withId, "msg_id", id);
        for (java.util.Iterator<String> it = msg.keys(); it.hasNext();) {
            String k = it.next();
            if (!k.equals("type")) {
                put(withId, k, msg.opt(k));
            }
        }
        String text = withId.toString();
        pending.computeIfAbsent(pin, k -> new LinkedHashMap<>());
        synchronized (pending.get(pin)) {
            pending.get(pin).put(id, text);
        }
        return text;
    }

    private void deliverPending(Conn c) {
        Map<String, String> p = pending.get(c.pin);
        if (p == null) {
            return;
        }
        List<String> texts;
        synchronized (p) {
            texts = new ArrayList<>(p.values());
        }
        for (String t : texts) {
            c.send(t);
        }
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String decryptToken(String hex) throws Exception {
        byte[] key = hex(Data.setting("aes.key"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec("0102030405060708".getBytes(StandardCharsets.US_ASCII)));
        return new String(cipher.doFinal(hex(hex)), Charset.forName("GBK"));
    }

    /** The #auth token the app sends for this password (what a customer connection sends too). */
    public static String encryptToken(String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(Data.setting("aes.key")), "AES"),
                new IvParameterSpec("0102030405060708".getBytes(StandardCharsets.US_ASCII)));
        StringBuilder sb = new StringBuilder();
        for (byte b : cipher.doFinal(password.getBytes(Charset.forName("GBK")))) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private JSONObject userEntry(String pin) {
        JSONObject a = Data.account(pin);
        JSONObject u = new JSONObject();
        boolean on = online.containsKey(pin);
        put(u, "id", Math.abs((long) pin.hashCode()));
        put(u, "nickname", a != null ? a.optString("nickname", pin) : pin);
        put(u, "onlineweb", on ? 1 : 0);
        put(u, "presence", on ? 1 : 0);
        put(u, "pin", pin);
        put(u, "type", on ? 1 : 0);
        put(u, "status", on ? "在线" : "离线");
        return u;
    }

    private String chatLine(Object data) {
        JSONObject d = data instanceof JSONObject ? (JSONObject) data : null;
        if (d == null && data instanceof String) {
            try {
                d = new JSONObject((String) data);
            } catch (Exception e) {
                return (String) data;
            }
        }
        if (d == null) {
            return "";
        }
        Object mt = d.opt("msgtext");
        JSONObject m = null;
        try {
            m = mt instanceof JSONObject ? (JSONObject) mt : new JSONObject(String.valueOf(mt));
        } catch (Exception e) {
            return String.valueOf(mt);
        }
        Object inner = m.opt("Message");
        if (inner != null) {
            try {
                m = inner instanceof JSONObject ? (JSONObject) inner : new JSONObject(String.valueOf(inner));
            } catch (Exception e) {
                return String.valueOf(inner);
            }
        }
        return m.optString("D", m.optString("d"));
    }

    private void remember(String customer, String sender, boolean serviceSend, String content) {
        JSONObject line = new JSONObject();
        put(line, "content", content);
        put(line, "servicesend", serviceSend);
        put(line, "sender", sender);
        put(line, "created", Data.now());
        history.computeIfAbsent(customer, k -> new ArrayList<>());
        synchronized (history.get(customer)) {
            history.get(customer).add(line);
        }
    }

    private boolean isCustomer(String pin) {
        JSONObject a = Data.account(pin);
        return a != null && "customer".equals(a.optString("role"));
    }

    /** One client connection. */
    private class Conn implements Runnable {
        final Socket socket;
        OutputStream out;
        String pin;
        String sid;
        volatile boolean ready;
        boolean sentNewline;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void write(byte[] bytes) {
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        synchronized void send(String text) {
            write((text + "\n").getBytes(StandardCharsets.UTF_8));
            sentNewline = true;
        }

        /** A heartbeat answer is one space right after a newline. */
        synchronized void heartbeat() {
            write((sentNewline ? " " : "\n ").getBytes(StandardCharsets.UTF_8));
            sentNewline = true;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != '\n') {
                        line.write(b);
                        continue;
                    }
                    String text = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                    line.reset();
                    if (!text.isEmpty()) {
                        try {
                            handle(text);
                        } catch (Exception e) {
                            System.err.println("stand-in chat server: cannot handle " + text + ": " + e);
                        }
                    }
                }
            } catch (IOException ignored) {
            } finally {
                if (pin != null && online.get(pin) == this) {
                    online.remove(pin);
                }
                synchronized (conns) {
                    conns.remove(this);
                }
                close();
            }
        }

        void handle(String text) throws Exception {
            boolean command = text.startsWith("#");
            JSONObject msg = new JSONObject(command ? text.substring(1) : text);
            String type = msg.optString("type");
            if (command || "auth".equals(type)) {
                if ("auth".equals(type)) {
                    held.incrementAndGet();
                    while (holding && running) {
                        Thread.sleep(20);
                    }
                    held.decrementAndGet();
                    auth(msg);
                }
                return;
            }
            if ("reconnect".equals(type)) {
                reconnect(msg);
                return;
            }
            if (pin == null) {
                return; // nothing but auth and reconnect before login
            }
            switch (type) {
                case "client_heartbeat":
                    heartbeat();
                    break;
                case "login":
                    ready = true;
                    deliverPending(this);
                    break;
                case "confirm_msg": {
                    Map<String, String> p = pending.get(pin);
                    if (p != null) {
                        synchronized (p) {
                            p.remove(msg.optString("msg_id", msg.optString("data")));
                        }
                    }
                    break;
                }
                case "login_out":
                    sessions.remove(sid);
                    online.remove(pin, this);
                    close();
                    break;
                case "send_web_msg":
                case "send_sts_msg":
                    relay(type, msg);
                    break;
                case "user_group":
                    userGroups();
                    break;
                case "transfer_request_jd":
                    skillGroups();
                    break;
                case "transfer_user":
                case "transfer_to_jdserver":
                    transfer(type, msg);
                    break;
                case "order_msg":
                    orders(msg);
                    break;
                case "setting_reply_request":
                    quickReplies(msg);
                    break;
                default:
                    break;
            }
        }

        void auth(JSONObject msg) {
            String from = msg.optString("from");
            JSONObject body = msg.optJSONObject("body");
            JSONObject account = Data.account(from);
            String password = null;
            try {
                password = decryptToken(body.optString("token"));
            } catch (Exception e) {
                password = null;
            }
            JSONObject reply = new JSONObject();
            put(reply, "id", msg.optString("id"));
            put(reply, "from", "im.service.example");
            put(reply, "to", from);
            put(reply, "version", msg.optString("version"));
            JSONObject rb = new JSONObject();
            if (account == null || password == null || !password.equals(account.optString("password"))) {
                put(reply, "type", "failure");
                put(rb, "code", 102);
                put(rb, "msg", "用户名或密码错误");
                put(rb, "type", "auth");
                put(reply, "body", rb);
                send("#" + reply);
                return;
            }
            if (account.optBoolean("disabled")) {
                put(reply, "type", "failure");
                put(rb, "code", 106);
                put(rb, "msg", "账号已停用");
                put(rb, "type", "auth");
                put(reply, "body", rb);
                send("#" + reply);
                return;
            }
            sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, from);
            login(from);
            put(reply, "type", "auth_result");
            put(reply, "aid", sid);
            put(rb, "waiterType", account.optString("waiterType"));
            put(rb, "datetime", Data.now());
            put(rb, "jssHost", Data.setting("storage.host"));
            put(rb, "jssAccessKey", Data.setting("storage.access.key"));
            put(rb, "jssSecretKey", Data.setting("storage.secret.key"));
            put(rb, "jssImgBucket", Data.setting("storage.img.bucket"));
            put(rb, "jssFileBucket", Data.setting("storage.file.bucket"));
            put(rb, "avatarPreference", account.optString("avatarPreference"));
            put(rb, "signature", account.optString("signature"));
            put(rb, "approvalRule", account.optString("approvalRule"));
            put(rb, "visibility", account.optString("visibility"));
            put(reply, "body", rb);
            send("#" + reply);
        }

        /** Binds this connection to pin, ending an older connection of the same pin. */
        void login(String who) {
            pin = who;
            Conn old = online.put(who, this);
            if (old != null && old != this) {
                JSONObject kick = new JSONObject();
                put(kick, "type", "server_msg");
                JSONObject d = new JSONObject();
                put(d, "code", 5);
                put(d, "msgtext", "您的账号已在别处登录");
                put(kick, "data", d);
                old.send(kick.toString());
                old.close();
            }
        }

        void reconnect(JSONObject msg) {
            String s = msg.optString("sid");
            String owner = sessions.get(s);
            boolean ok = owner != null && owner.equals(msg.optString("from"));
            if (ok) {
                sid = s;
                login(owner);
            }
            JSONObject reply = new JSONObject();
            put(reply, "type", "reconnect");
            put(reply, "data", ok);
            put(reply, "datetime", Data.now());
            send(reply.toString());
            if (ok) {
                ready = true;
                deliverPending(this);
            }
        }

        void relay(String type, JSONObject msg) {
            String to = msg.optString("to");
            String session = msg.optString("sid", "");
            String customer = null;
            if (isCustomer(pin)) {
                customer = pin;
                String seller = serving.get(pin);
                if (seller != null) {
                    to = seller;
                } else {
                    serving.put(pin, to);
                }
            } else if (isCustomer(to)) {
                customer = to;
                serving.put(to, pin);
            }
            if (customer != null) {
                session = customer;
                remember(customer, pin, !customer.equals(pin), chatLine(msg.opt("data")));
            }
            JSONObject out = new JSONObject();
            put(out, "type", type);
            put(out, "from", pin);
            put(out, "to", to);
            put(out, "sid", session.isEmpty() ? pin : session);
            put(out, "datetime", Data.now());
            put(out, "data", msg.opt("data"));
            deliver(to, out);
        }

        void userGroups() {
            JSONArray groups = Data.json("chat.json").optJSONArray("groups");
            JSONArray data = new JSONArray();
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject g = groups.optJSONObject(i);
                JSONArray users = new JSONArray();
                JSONArray members = g.optJSONArray("members");
                for (int j = 0; members != null && j < members.length(); j++) {
                    users.put(userEntry(members.optString(j)));
                }
                JSONObject sub = new JSONObject();
                put(sub, "users", users);
                JSONObject entry = new JSONObject();
                put(entry, "groupid", g.optLong("groupid"));
                put(entry, "groupname", g.optString("groupname"));
                put(entry, "group", new JSONArray().put(sub));
                data.put(entry);
            }
            JSONObject reply = new JSONObject();
            put(reply, "type", "user_group");
            put(reply, "from", "im.service.example");
            put(reply, "to", pin);
            put(reply, "data", data);
            send(reply.toString());
        }

        void skillGroups() {
            JSONArray groups = Data.json("chat.json").optJSONArray("skillGroups");
            JSONArray data = new JSONArray();
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject g = groups.optJSONObject(i);
                JSONObject entry = new JSONObject();
                put(entry, "groupId", g.optLong("groupId"));
                put(entry, "groupName", g.optString("groupName"));
                put(entry, "status", firstMember(g, true) != null ? 1 : 0);
                put(entry, "workTime", g.optString("workTime"));
                data.put(entry);
            }
            JSONObject reply = new JSONObject();
            put(reply, "type", "transfer_to_jd");
            put(reply, "to", pin);
            put(reply, "data", data);
            send(reply.toString());
        }

        String firstMember(JSONObject group, boolean onlineOnly) {
            JSONArray members = group.optJSONArray("members");
            for (int j = 0; members != null && j < members.length(); j++) {
                if (!onlineOnly || online.containsKey(members.optString(j))) {
                    return members.optString(j);
                }
            }
            return null;
        }

        void transfer(String type, JSONObject msg) {
            JSONObject d = msg.optJSONObject("data");
            if (d == null) {
                return;
            }
            String customer = d.optString("webpin");
            String target = d.optString("toserverpin");
            String session = d.optString("sid", customer);
            if ("transfer_to_jdserver".equals(type)) {
                String groupId = d.optLong("toOrgId") != 0 ? String.valueOf(d.optLong("toOrgId")) : target;
                target = null;
                JSONArray groups = Data.json("chat.json").optJSONArray("skillGroups");
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONObject g = groups.optJSONObject(i);
                    if (String.valueOf(g.optLong("groupId")).equals(groupId) || g.optString("groupName").equals(groupId)) {
                        target = firstMember(g, true) != null ? firstMember(g, true) : firstMember(g, false);
                    }
                }
            }
            if (target == null || target.isEmpty() || Data.account(target) == null || customer.isEmpty()) {
                JSONObject err = new JSONObject();
                put(err, "type", "send_msg_error");
                JSONObject ed = new JSONObject();
                put(ed, "code", 2);
                put(ed, "msgtext", "转接失败：没有可以接待的客服");
                put(err, "data", ed);
                send(err.toString());
                return;
            }
            serving.put(customer, target);

            JSONObject text = new JSONObject();
            put(text, "D", "#A_转接");
            put(text, "f", pin);
            put(text, "r", d.optString("reason"));
            JSONObject data = new JSONObject();
            put(data, "msgtext", text);
            JSONObject toNew = new JSONObject();
            put(toNew, "type", "send_web_msg");
            put(toNew, "from", customer);
            put(toNew, "to", target);
            put(toNew, "sid", session);
            put(toNew, "datetime", Data.now());
            put(toNew, "data", data);
            deliver(target, toNew);

            List<JSONObject> lines = history.get(customer);
            if (lines != null) {
                JSONArray arr;
                synchronized (lines) {
                    arr = new JSONArray(lines);
                }
                JSONObject old = new JSONObject();
                put(old, "type", "transfer_old_msg");
                put(old, "duration", "0");
                put(old, "sid", session);
                put(old, "from", customer);
                put(old, "to", target);
                put(old, "data", arr.toString());
                deliver(target, old);
            }

            JSONObject doneText = new JSONObject();
            put(doneText, "D", "#A_转接-o");
            JSONObject doneData = new JSONObject();
            put(doneData, "msgtext", doneText);
            JSONObject done = new JSONObject();
            put(done, "type", "send_web_msg");
            put(done, "from", customer);
            put(done, "to", pin);
            put(done, "sid", session);
            put(done, "datetime", Data.now());
            put(done, "data", doneData);
            deliver(pin, done);
        }

        void orders(JSONObject msg) {
            String session = msg.optString("sid");
            String name = msg.optString("data");
            JSONArray all = Data.json("orders.json").optJSONArray("orders");
            JSONArray data = new JSONArray();
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject o = all.optJSONObject(i);
                String buyer = o.optString("buyer");
                if (!buyer.equals(session) && !buyer.equals(name)) {
                    continue;
                }
                JSONObject e = new JSONObject();
                put(e, "orderid", o.optString("order_id"));
                put(e, "orderprice", o.optString("order_payment"));
                put(e, "time", Data.time(o.optString("order_start_time")));
                put(e, "status", o.optString("order_state_remark"));
                put(e, "customer", buyer);
                put(e, "paytype", o.optString("pay_type"));
                JSONArray track = new JSONArray();
                JSONArray tr = o.optJSONArray("track");
                for (int j = 0; tr != null && j < tr.length(); j++) {
                    JSONObject t = tr.optJSONObject(j);
                    JSONObject te = new JSONObject();
                    put(te, "operator", t.optString("operator"));
                    put(te, "content", t.optString("content"));
                    put(te, "opTime", Data.time(t.optString("opTime")));
                    track.put(te);
                }
                put(e, "orderTrack", track);
                JSONArray products = new JSONArray();
                JSONArray items = o.optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject it = items.optJSONObject(j);
                    JSONObject p = new JSONObject();
                    put(p, "id", Long.parseLong(it.optString("sku_id")));
                    put(p, "imgurl", it.optString("imgurl"));
                    put(p, "url", "http://m.shop.example/product/" + it.optString("sku_id") + ".html");
                    put(p, "productname", it.optString("sku_name"));
                    products.put(p);
                }
                put(e, "products", products);
                data.put(e);
            }
            JSONObject reply = new JSONObject();
            put(reply, "type", "order_msg");
            put(reply, "sid", session);
            put(reply, "to", pin);
            put(reply, "data", data);
            send(reply.toString());
        }

        void quickReplies(JSONObject msg) {
            JSONObject d = msg.optJSONObject("data");
            String who = d != null ? d.optString("pin", pin) : pin;
            JSONObject all = Data.json("chat.json").optJSONObject("quickReplies");
            JSONArray groups = all == null ? null : all.optJSONArray(who);
            if (groups == null && all != null) {
                groups = all.optJSONArray("*");
            }
            JSONObject profile = new JSONObject();
            put(profile, "groupList", groups == null ? new JSONArray() : groups);
            JSONObject data = new JSONObject();
            put(data, "resultCode", 1);
            put(data, "preparedReplyProfile", profile);
            JSONObject reply = new JSONObject();
            put(reply, "type", "setting_reply_list");
            put(reply, "to", who);
            put(reply, "data", data);
            send(reply.toString());
        }
    }
}
