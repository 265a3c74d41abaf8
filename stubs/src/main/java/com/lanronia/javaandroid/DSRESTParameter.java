package com.lanronia.javaandroid;

// Stand-in for the REST client library's DSRESTParameter: one prepared parameter and its value.

public class DSRESTParameter {
    final DSRESTParameterMetaData metaData;
    private final DBXValue value = new DBXValue();

    DSRESTParameter(DSRESTParameterMetaData metaData) {
        this.metaData = metaData;
    }

    public DBXValue getValue() {
        return value;
    }
}
