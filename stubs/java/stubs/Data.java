/*
 * Static helpers that read the shared settings file and the JSON data files under the folder named
 * by stubs.dir, reading both again on every call, and turn relative dates such as "T-3 10:00" into
 * the date three days before today followed by " 10:00".
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in support: reads what the stand-ins share, stubs/settings.properties (also read by the
 * native stand-in, stubs/native/jdtoolkit.c) and the data files under stubs/data. The folder is
 * named by the system property stubs.dir (default "stubs").
 */
public final class Data {
    private static final Pattern RELATIVE = Pattern.compile("T-(\\d+)(.*)");

    private Data() {
    }

    public static File dir() {
        return new File(System.getProperty("stubs.dir", "stubs"));
    }

    /** A path relative to the project folder (the parent of stubs/). */
    public static File projectFile(String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(dir().getAbsoluteFile().getParentFile(), path);
    }

    public static String setting(String key) {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(new File(dir(), "settings.properties").toPath(), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new IllegalStateException("stubs: cannot read settings.properties", e);
        }
        String v = p.getProperty(key);
        if (v == null) {
            throw new IllegalStateException("stubs: no " + key + " in settings.properties");
        }
        return v.trim();
    }

    public static JSONObject json(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(dir(), "data/" + name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stubs: cannot read data/" + name, e);
        }
    }

    /** The account of accounts.json with this pin, or null. */
    public static JSONObject account(String pin) {
        JSONArray accounts = json("accounts.json").optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a != null && a.optString("pin").equals(pin)) {
                return a;
            }
        }
        return null;
    }

    /** Resolves "T-n rest" (n days before today) to "yyyy-MM-dd rest"; other text is returned as is. */
    public static String time(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = RELATIVE.matcher(text);
        if (!m.matches()) {
            return text;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -Integer.parseInt(m.group(1)));
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + m.group(2);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", the date form of the app and its servers. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
