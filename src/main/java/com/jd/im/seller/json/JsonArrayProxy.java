/*
 * Wraps an existing JSONArray and forwards reads, writes and serialisation to it, so no overridden
 * method uses the proxy's own inherited array state. Element access through getJSONArray and
 * getJSONObject comes back wrapped in JsonArrayProxy or JsonObjectProxy, so nested lookups keep
 * the proxy helpers. The opt methods return the delegate's raw values. getJsonObjectProxyOrNull
 * turns a failed object lookup into null instead of an exception.
 */
package com.jd.im.seller.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayProxy extends JSONArray {

    /**
     * Delegate that holds the real elements; every overridden method dereferences it, so it must
     * not be null.
     */
    private JSONArray array;

    /**
     * Stores the given reference without copying, so changes made through either the proxy or the
     * original array are seen by both.
     */
    public JsonArrayProxy(JSONArray array) {
        this.array = array;
    }

    /**
     * Starts with an empty delegate, for building a new array through the put methods.
     */
    public JsonArrayProxy() {
        array = new JSONArray();
    }

    /**
     * Throws JSONException whenever the delegate's getJSONArray does, for example when the element
     * is not an array.
     */
    public JsonArrayProxy getSafeArray(final int index) throws JSONException {
        return new JsonArrayProxy(array.getJSONArray(index));
    }

    /**
     * The returned proxy forwards to an inner JsonObjectProxy, which in turn forwards to the
     * element object, so both layers see the same data; failures propagate as JSONException.
     */
    public JsonObjectProxy getSafeObject(final int index) throws JSONException {
        return new JsonObjectProxy(new JsonObjectProxy(array.getJSONObject(index)));
    }

    /**
     * Same lookup as getSafeObject, but any JSONException from the delegate is swallowed and null
     * is returned, so callers must null-check the result.
     */
    public JsonObjectProxy getJsonObjectProxyOrNull(final int index) {
        JsonObjectProxy obj = null;
        try {
            obj = new JsonObjectProxy(new JsonObjectProxy(array.getJSONObject(index)));
        } catch (JSONException e) {
            //nothing to do .
        }
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        // Unwraps another JsonArrayProxy so the delegate is compared with the other delegate
        // rather than with the proxy object; any other argument reaches the delegate's equals
        // unchanged.
        return array.equals(o instanceof JsonArrayProxy ? ((JsonArrayProxy) o).array : o);
    }

    @Override
    public Object get(int index) throws JSONException {
        return array.get(index);
    }

    @Override
    public boolean getBoolean(int index) throws JSONException {
        return array.getBoolean(index);
    }

    @Override
    public double getDouble(int index) throws JSONException {
        return array.getDouble(index);
    }

    @Override
    public int getInt(int index) throws JSONException {
        return array.getInt(index);
    }

    /**
     * Returns a JsonArrayProxy, so chained calls such as getJSONArray(0).getJSONObject(1) stay
     * inside the proxy types.
     */
    @Override
    public JSONArray getJSONArray(int index) throws JSONException {
        return getSafeArray(index);
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        return getSafeObject(index);
    }

    @Override
    public long getLong(int index) throws JSONException {
        return array.getLong(index);
    }

    @Override
    public String getString(int index) throws JSONException {
        return array.getString(index);
    }

    @Override
    public int hashCode() {
        return array.hashCode();
    }

    @Override
    public boolean isNull(int index) {
        return array.isNull(index);
    }

    @Override
    public String join(String separator) throws JSONException {
        return array.join(separator);
    }

    @Override
    public int length() {
        return array.length();
    }

    @Override
    public Object opt(int index) {
        return array.opt(index);
    }

    @Override
    public boolean optBoolean(int index) {
        return array.optBoolean(index);
    }

    @Override
    public boolean optBoolean(int index, boolean fallback) {
        return array.optBoolean(index, fallback);
    }

    @Override
    public double optDouble(int index) {
        return array.optDouble(index);
    }

    @Override
    public double optDouble(int index, double fallback) {
        return array.optDouble(index, fallback);
    }

    @Override
    public int optInt(int index) {
        return array.optInt(index);
    }

    @Override
    public int optInt(int index, int fallback) {
        return array.optInt(index, fallback);
    }

    /**
     * Unlike getJSONArray, this returns the delegate's raw array, or null, without wrapping it.
     */
    @Override
    public JSONArray optJSONArray(int index) {
        return array.optJSONArray(index);
    }

    @Override
    public JSONObject optJSONObject(int index) {
        return array.optJSONObject(index);
    }

    @Override
    public long optLong(int index) {
        return array.optLong(index);
    }

    @Override
    public long optLong(int index, long fallback) {
        return array.optLong(index, fallback);
    }

    @Override
    public String optString(int index) {
        return array.optString(index);
    }

    @Override
    public String optString(int index, String fallback) {
        return array.optString(index, fallback);
    }

    /**
     * Each put returns the delegate itself, not this proxy, so further chained calls act on the
     * wrapped array directly.
     */
    @Override
    public JSONArray put(double value) throws JSONException {
        return array.put(value);
    }

    @Override
    public JSONArray put(int value) {
        return array.put(value);
    }

    @Override
    public JSONArray put(int index, double value) throws JSONException {
        return array.put(index, value);
    }

    @Override
    public JSONArray put(int index, int value) throws JSONException {
        return array.put(index, value);
    }

    @Override
    public JSONArray put(int index, long value) throws JSONException {
        return array.put(index, value);
    }

    @Override
    public JSONArray put(int index, Object value) throws JSONException {
        return array.put(index, value);
    }

    @Override
    public JSONArray put(int index, boolean value) throws JSONException {
        return array.put(index, value);
    }

    @Override
    public JSONArray put(long value) {
        return array.put(value);
    }

    @Override
    public JSONArray put(Object value) {
        return array.put(value);
    }

    @Override
    public JSONArray put(boolean value) {
        return array.put(value);
    }

    @Override
    public JSONObject toJSONObject(JSONArray names) throws JSONException {
        return array.toJSONObject(names);
    }

    @Override
    public String toString() {
        return array.toString();
    }

    @Override
    public String toString(int indentSpaces) throws JSONException {
        return array.toString(indentSpaces);
    }

}
