package com.lanronia.javaandroid;

// Stand-in for the REST client library's DSHTTPRequestType: the HTTP verb a command is sent with.

public enum DSHTTPRequestType {
    GET, POST
}
