package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the other side of a chat: a customer (or a colleague) at the chat stand-in, speaking
 * the app's wire form (newline-framed JSON, #auth with the AES token). Messages carrying a msg_id
 * are confirmed as the app does.
 */
public class ChatClient implements Closeable {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private String pin;
    private String sid;

    public ChatClient(String host, int port) throws IOException {
        socket = new Socket(host, port);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /** Logs in (auth, then login); returns the server's answer (type auth_result or failure). */
    public JSONObject login(String pin, String password) throws Exception {
        JSONObject body = new JSONObject();
        ChatServer.put(body, "token", ChatServer.encryptToken(password));
        ChatServer.put(body, "clientVersion", "web-customer");
        ChatServer.put(body, "clientType", "web");
        ChatServer.put(body, "clientKind", "customer");
        JSONObject auth = new JSONObject();
        ChatServer.put(auth, "id", Long.toHexString(System.nanoTime()));
        ChatServer.put(auth, "from", pin);
        ChatServer.put(auth, "to", "im.service.example");
        ChatServer.put(auth, "type", "auth");
        ChatServer.put(auth, "version", "web-customer");
        ChatServer.put(auth, "body", body);
        sendText("#" + auth);
        JSONObject reply = receive(10000);
        if (reply != null && "auth_result".equals(reply.optString("type"))) {
            this.pin = pin;
            this.sid = reply.optString("aid");
            JSONObject data = new JSONObject();
            ChatServer.put(data, "pin", pin);
            ChatServer.put(data, "sid", sid);
            JSONObject login = new JSONObject();
            ChatServer.put(login, "type", "login");
            ChatServer.put(login, "from", pin);
            ChatServer.put(login, "to", "imserver.example");
            ChatServer.put(login, "data", data);
            send(login);
        }
        return reply;
    }

    /** Sends a chat line to a seller, as a web customer does (send_web_msg). */
    public void say(String to, String text) throws IOException {
        JSONObject msgtext = new JSONObject();
        ChatServer.put(msgtext, "D", text);
        JSONObject data = new JSONObject();
        ChatServer.put(data, "msgtext", msgtext);
        JSONObject msg = new JSONObject();
        ChatServer.put(msg, "type", "send_web_msg");
        ChatServer.put(msg, "from", pin);
        ChatServer.put(msg, "to", to);
        ChatServer.put(msg, "sid", pin);
        ChatServer.put(msg, "data", data);
        send(msg);
    }

    public void send(JSONObject msg) throws IOException {
        sendText(msg.toString());
    }

    public synchronized void sendText(String text) throws IOException {
        out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * The next message (with the leading '#' of command answers removed), skipping heartbeat
     * spaces; null after timeoutMs without one. A message with a msg_id is confirmed.
     */
    public JSONObject receive(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (System.currentTimeMillis() < end) {
            socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
            int b;
            try {
                b = in.read();
            } catch (SocketTimeoutException e) {
                break;
            }
            if (b == -1) {
                break;
            }
            if (b == ' ' && line.size() == 0) {
                continue;
            }
            if (b != '\n') {
                line.write(b);
                continue;
            }
            String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
            line.reset();
            if (text.isEmpty()) {
                continue;
            }
            JSONObject msg = new JSONObject(text.startsWith("#") ? text.substring(1) : text);
            if (msg.has("msg_id") && pin != null) {
                JSONObject confirm = new JSONObject();
                ChatServer.put(confirm, "msg_id", msg.optString("msg_id"));
                ChatServer.put(confirm, "type", "confirm_msg");
                ChatServer.put(confirm, "from", pin);
                ChatServer.put(confirm, "data", msg.optString("msg_id"));
                send(confirm);
            }
            return msg;
        }
        return null;
    }

    /** The next message of this type within timeoutMs (others are skipped), or null. */
    public JSONObject receive(String type, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        JSONObject msg;
        while ((msg = receive(Math.max(1, end - System.currentTimeMillis()))) != null) {
            if (type.equals(msg.optString("type"))) {
                return msg;
            }
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
