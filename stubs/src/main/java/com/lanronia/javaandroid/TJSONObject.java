package com.lanronia.javaandroid;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the REST client library's TJSONObject, handing on to org.json. getString, getJSONObject and
// getJSONArray give null for a missing key; toString is compact JSON that Parse reads back.

public class TJSONObject extends TJSONValue {

    public TJSONObject() {
        this(new JSONObject());
    }

    TJSONObject(JSONObject json) {
        super(json);
    }

    private JSONObject obj() {
        return (JSONObject) json;
    }

    /** Null for text that is not a JSON object. */
    public static TJSONObject Parse(String value) {
        try {
            return new TJSONObject(new JSONObject(value));
        } catch (JSONException e) {
            return null;
        }
    }

    private TJSONObject put(String name, Object value) {
        try {
            obj().put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public TJSONObject addPairs(String name, String value) {
        return put(name, value);
    }

    public TJSONObject addPairs(String name, int value) {
        return put(name, value);
    }

    public TJSONObject addPairs(String name, long value) {
        return put(name, value);
    }

    public TJSONObject addPairs(String name, boolean value) {
        return put(name, value);
    }

    public TJSONObject addPairs(String name, TJSONObject value) {
        return put(name, value == null ? null : value.json);
    }

    public TJSONObject addPairs(String name, TJSONArray value) {
        return put(name, value == null ? null : value.json);
    }

    public boolean has(String name) {
        return obj().has(name);
    }

    /** Null when absent or JSON null; a value that is not a JSON string throws ClassCastException. */
    public String getString(String name) {
        Object v = obj().opt(name);
        return v == null || v == JSONObject.NULL ? null : (String) v;
    }

    public TJSONObject getJSONObject(String name) {
        Object v = obj().opt(name);
        return v instanceof JSONObject ? new TJSONObject((JSONObject) v) : null;
    }

    public TJSONArray getJSONArray(String name) {
        Object v = obj().opt(name);
        return v instanceof org.json.JSONArray ? new TJSONArray((org.json.JSONArray) v) : null;
    }

    public TJSONPair get(String name) {
        Object v = obj().opt(name);
        return v == null ? null : new TJSONPair(wrap(v));
    }
}
