/*
 * Wraps a JSONObject and forwards every overridden call to it, adding lookups that return null or
 * a fallback instead of throwing. The scalar helpers (getDoubleSafe, getIntegerSafe, getIntOrNull,
 * getBooleanOrNull, getLongOrNull, getStringOrNull) catch the delegate's JSONException and log its
 * message verbosely; the array and object variants swallow it silently. getJSONArray and
 * getJSONObject hand back JsonArrayProxy and JsonObjectProxy wrappers so nested values keep these
 * helpers, while the opt methods and names return raw library values. Parsing from a string never
 * throws for malformed JSON; it falls back to an empty object, which callers detect with length()
 * == 0.
 */
package com.jd.im.seller.json;

import com.jd.im.seller.utils.Logger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectProxy extends JSONObject {

    /**
     * Delegate holding the actual name/value pairs; every override dereferences it, so it must be
     * non-null.
     */
    private JSONObject json;

    public JsonObjectProxy() {
        json = new JSONObject();
    }

    /**
     * A parse failure is replaced by an empty object, so unparsable text and "{}" end up
     * indistinguishable; for example, new JsonObjectProxy("abc").length() is 0.
     */
    public JsonObjectProxy(String str) {
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    /**
     * Stores the given reference without copying, so puts through the proxy are visible to other
     * holders of that object.
     */
    public JsonObjectProxy(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject accumulate(String name, Object value) throws JSONException {
        return json.accumulate(name, value);
    }

    /**
     * Returns null when the key is missing or its value cannot be read as a double; callers that
     * unbox the result must check for null first.
     */
    public Double getDoubleSafe(final String name) {
        Double value = null;
        try {
            value = json.getDouble(name);
        } catch (JSONException e) {
            Logger.verbose(JsonObjectProxy.class.getName(), e.getMessage());
        }
        return value;
    }

    public Integer getIntegerSafe(final String name) {
        // -1 is the fallback when getInt throws, so a stored -1 and a missing or non-numeric key
        // produce the same result.
        Integer value = -1;
        try {
            value = json.getInt(name);
        } catch (JSONException e) {
            Logger.verbose(JsonObjectProxy.class.getName(), e.getMessage());
        }
        return value;
    }

    /**
     * Unlike getIntegerSafe, returns null (not -1) for a missing or non-numeric key.
     */
    public Integer getIntOrNull(final String name) {
        Integer value = null;
        try {
            value = json.getInt(name);
        } catch (JSONException e) {
            Logger.verbose(JsonObjectProxy.class.getName(), e.getMessage());
        }
        return value;
    }

    /**
     * Throws JSONException when the key is missing or its value is not an array;
     * getJSONArrayOrNull is the non-throwing form.
     */
    public JsonArrayProxy getSafeArray(final String name) throws JSONException {
        return new JsonArrayProxy(json.getJSONArray(name));
    }

    /**
     * Returns null on any JSONException and, unlike the scalar helpers, logs nothing.
     */
    public JsonArrayProxy getJSONArrayOrNull(final String name) {
        JsonArrayProxy result = null;
        try {
            result = new JsonArrayProxy(json.getJSONArray(name));
        } catch (JSONException e) {
            //nothing to do .
        }
        return result;
    }

    /**
     * Null means the key was missing or getBoolean could not read the value as a boolean, so false
     * is returned only when the delegate actually reads false.
     */
    public Boolean getBooleanOrNull(final String name) {
        Boolean value = null;
        try {
            value = json.getBoolean(name);
        } catch (JSONException e) {
            Logger.verbose(JsonObjectProxy.class.getName(), e.getMessage());
        }
        return value;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        // Unwraps another proxy so two proxies compare by their delegates; a plain JSONObject is
        // passed to the delegate's equals unchanged.
        return json.equals(o instanceof JsonObjectProxy ? ((JsonObjectProxy) o).json : o);
    }

    public JsonObjectProxy getSafeObject(final String name) throws JSONException {
        return new JsonObjectProxy(json.getJSONObject(name));
    }
    
    /**
     * Returns null instead of throwing when the key is missing or its value is not an object.
     */
    public JsonObjectProxy getJsonObjectProxyOrNull(final String name) {
        JsonObjectProxy obj = null;
        try {
            obj = new JsonObjectProxy(json.getJSONObject(name));
        } catch (JSONException e) {
            //nothing to do .
        }
        return obj;
    }

    @Override
    public Object get(String name) throws JSONException {
        return json.get(name);
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        return json.getBoolean(name);
    }

    @Override
    public double getDouble(String name) throws JSONException {
        return json.getDouble(name);
    }

    @Override
    public int getInt(String name) throws JSONException {
        return json.getInt(name);
    }

    /**
     * Routed through getSafeArray so callers using the library signature still receive a
     * JsonArrayProxy.
     */
    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        return getSafeArray(name);
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        return getSafeObject(name);
    }

    @Override
    public long getLong(String name) throws JSONException {
        return json.getLong(name);
    }

    @Override
    public String getString(String name) throws JSONException {
        return json.getString(name);
    }

    /**
     * As with getIntOrNull, null signals that getLong threw; the exception message is only logged
     * at verbose level.
     */
    public Long getLongOrNull(final String name) {
        Long value = null;
        try {
            value = json.getLong(name);
        } catch (JSONException e) {
            Logger.verbose(JsonObjectProxy.class.getName(), e.getMessage());
        }
        return value;
    }

    @Override
    public boolean has(String name) {
        return json.has(name);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    /**
     * getString yields the text "null" for a stored JSON null, so that text counts as absent too.
     * For example, {"zh_desc":null}, {"zh_desc":"null"} and {} all give null, while
     * {"zh_desc":"x"} gives "x".
     */
    public String getStringOrNull(String name) {
        String value = null;
        try {
            String tmp = json.getString(name);
            if (!"null".equals(tmp)) {
                value = tmp;
            }
        } catch (JSONException e) {
            Logger.verbose(JsonObjectProxy.class.getName(), e.getMessage());
        }
        return value;
    }

    @Override
    public boolean isNull(String name) {
        return json.isNull(name);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Iterator keys() {
        return json.keys();
    }

    @Override
    public int length() {
        return json.length();
    }

    @Override
    public JSONArray names() {
        return json.names();
    }

    @Override
    public Object opt(String name) {
        return json.opt(name);
    }

    @Override
    public boolean optBoolean(String name) {
        return json.optBoolean(name);
    }

    @Override
    public boolean optBoolean(String name, boolean fallback) {
        return json.optBoolean(name, fallback);
    }

    @Override
    public double optDouble(String name) {
        return json.optDouble(name);
    }

    @Override
    public double optDouble(String name, double fallback) {
        return json.optDouble(name, fallback);
    }

    @Override
    public int optInt(String name) {
        return json.optInt(name);
    }

    @Override
    public int optInt(String name, int fallback) {
        return json.optInt(name, fallback);
    }

    /**
     * Returns the delegate's raw JSONArray, not a JsonArrayProxy, so the null-returning helpers
     * are not available on the result.
     */
    @Override
    public JSONArray optJSONArray(String name) {
        return json.optJSONArray(name);
    }

    @Override
    public JSONObject optJSONObject(String name) {
        return json.optJSONObject(name);
    }

    @Override
    public long optLong(String name) {
        return json.optLong(name);
    }

    @Override
    public long optLong(String name, long fallback) {
        return json.optLong(name, fallback);
    }

    @Override
    public String optString(String name) {
        return json.optString(name);
    }

    @Override
    public String optString(String name, String fallback) {
        return json.optString(name, fallback);
    }

    @Override
    public JSONObject put(String name, double value) throws JSONException {
        return json.put(name, value);
    }

    @Override
    public JSONObject put(String name, int value) throws JSONException {
        return json.put(name, value);
    }

    @Override
    public JSONObject put(String name, long value) throws JSONException {
        return json.put(name, value);
    }

    /**
     * Each put returns the delegate rather than this proxy, so chained calls bypass the wrapper.
     */
    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        return json.put(name, value);
    }

    @Override
    public JSONObject put(String name, boolean value) throws JSONException {
        return json.put(name, value);
    }

    @Override
    public JSONObject putOpt(String name, Object value) throws JSONException {
        return json.putOpt(name, value);
    }

    @Override
    public Object remove(String name) {
        return json.remove(name);
    }

    @Override
    public JSONArray toJSONArray(JSONArray names) throws JSONException {
        return json.toJSONArray(names);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    @Override
    public String toString(int indentSpaces) throws JSONException {
        return json.toString(indentSpaces);
    }
}
