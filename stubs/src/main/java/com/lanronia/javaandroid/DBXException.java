package com.lanronia.javaandroid;

// Stand-in for the REST client library's DBXException: a failed request or an error reply.

public class DBXException extends Exception {
    public DBXException(String message) {
        super(message);
    }
}
