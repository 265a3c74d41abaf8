/*
 * Keeps the elements in an org.json JSONArray that every method appends to or reads by index.
 */
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in for the REST client library's TJSONArray, handing on to org.json.

public class TJSONArray extends TJSONValue {

    public TJSONArray() {
        this(new JSONArray());
    }

    TJSONArray(JSONArray json) {
        super(json);
    }

    private JSONArray arr() {
        return (JSONArray) json;
    }

    public TJSONArray add(String value) {
        arr().put(value == null ? JSONObject.NULL : value);
        return this;
    }

    public TJSONArray add(TJSONObject value) {
        arr().put(value.json);
        return this;
    }

    public int size() {
        return arr().length();
    }

    public TJSONObject getJSONObject(int i) {
        Object v = arr().opt(i);
        return v instanceof JSONObject ? new TJSONObject((JSONObject) v) : null;
    }

    public TJSONObject getAsJsonObject(int i) {
        return getJSONObject(i);
    }

    public String getString(int i) {
        Object v = arr().opt(i);
        return v == null || v == JSONObject.NULL ? null : (String) v;
    }

    public int getInt(int i) {
        return ((Number) arr().opt(i)).intValue();
    }
}
