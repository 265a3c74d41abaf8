package com.lanronia.javaandroid;

// Stand-in for the REST client library's TJSONPair: one pair of a TJSONObject (only its value is read).

public class TJSONPair {
    public TJSONValue value;

    TJSONPair(TJSONValue value) {
        this.value = value;
    }
}
