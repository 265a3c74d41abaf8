package com.lanronia.javaandroid;

// Stand-in for the REST client library's DSRESTParameterMetaData: name, direction (1 in, 2 out, 3 in/out,
// 4 return) and type (26 string, 6 Integer, 37 JSON, 4 Boolean, 33 TStream, 18 Int64) of one method parameter.

public class DSRESTParameterMetaData {
    final String name;
    final int direction;
    final int dbxType;
    final String typeName;

    public DSRESTParameterMetaData(String name, int direction, int dbxType, String typeName) {
        this.name = name;
        this.direction = direction;
        this.dbxType = dbxType;
        this.typeName = typeName;
    }
}
