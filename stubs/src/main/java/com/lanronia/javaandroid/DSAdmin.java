package com.lanronia.javaandroid;

// Stand-in for the REST client library's DSAdmin: the base of a server proxy, holding its connection.

public class DSAdmin {
    private DSRESTConnection connection;

    public DSAdmin(DSRESTConnection Connection) {
        connection = Connection;
    }

    public DSRESTConnection getConnection() {
        return connection;
    }
}
