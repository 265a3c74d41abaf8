package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in for the REST client library's TJSONValue: any JSON value, held as the org.json value it wraps
// (JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL).

public class TJSONValue {
    final Object json;

    TJSONValue(Object json) {
        this.json = json;
    }

    static TJSONValue wrap(Object json) {
        if (json instanceof JSONObject)
            return new TJSONObject((JSONObject) json);
        if (json instanceof JSONArray)
            return new TJSONArray((JSONArray) json);
        return new TJSONValue(json);
    }

    public JSONValueType getJsonValueType() {
        if (json instanceof JSONObject)
            return JSONValueType.JSONObject;
        if (json instanceof JSONArray)
            return JSONValueType.JSONArray;
        if (json instanceof String)
            return JSONValueType.JSONString;
        if (json instanceof Number)
            return JSONValueType.JSONNumber;
        if (Boolean.TRUE.equals(json))
            return JSONValueType.JSONTrue;
        if (Boolean.FALSE.equals(json))
            return JSONValueType.JSONFalse;
        return JSONValueType.JSONNull;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
