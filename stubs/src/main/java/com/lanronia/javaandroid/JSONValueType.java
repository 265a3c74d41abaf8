package com.lanronia.javaandroid;

// Stand-in for the REST client library's JSONValueType: the kind of a TJSONValue.

public enum JSONValueType {
    JSONObject, JSONArray, JSONString, JSONNumber, JSONTrue, JSONFalse, JSONNull
}
