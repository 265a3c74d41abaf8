/*
 * prepare replaces the parameter list with one DSRESTParameter per metadata entry, in order.
 */
package com.lanronia.javaandroid;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the REST client library's DSRESTCommand: method name ("Class.Method"), HTTP verb and parameters.

public class DSRESTCommand {
    DSHTTPRequestType requestType = DSHTTPRequestType.GET;
    String text;
    final List<DSRESTParameter> parameters = new ArrayList<DSRESTParameter>();

    public void setRequestType(DSHTTPRequestType type) {
        requestType = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void prepare(DSRESTParameterMetaData[] metaData) {
        parameters.clear();
        for (DSRESTParameterMetaData m : metaData)
            parameters.add(new DSRESTParameter(m));
    }

    public DSRESTParameter getParameter(int i) {
        return parameters.get(i);
    }
}
