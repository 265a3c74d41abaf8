/*
 * Holds one Object; each getter casts it, so reading another type throws ClassCastException.
 */
package com.lanronia.javaandroid;

// Stand-in for the REST client library's DBXValue: the value of one parameter, set before a call or filled from the reply.

public class DBXValue {
    Object value;

    public void SetAsString(String v) throws DBXException {
        value = v;
    }

    public void SetAsInt32(int v) throws DBXException {
        value = v;
    }

    public void SetAsBoolean(boolean v) throws DBXException {
        value = v;
    }

    public void SetAsJSONValue(TJSONValue v) throws DBXException {
        value = v;
    }

    public void SetAsStream(TStream v) throws DBXException {
        value = v;
    }

    public String GetAsString() throws DBXException {
        return (String) value;
    }

    public int GetAsInt32() throws DBXException {
        return (Integer) value;
    }

    public long GetAsInt64() throws DBXException {
        return (Long) value;
    }

    public boolean GetAsBoolean() throws DBXException {
        return (Boolean) value;
    }

    public TJSONValue GetAsJSONValue() throws DBXException {
        return (TJSONValue) value;
    }

    public TStream GetAsStream() throws DBXException {
        return (TStream) value;
    }
}
