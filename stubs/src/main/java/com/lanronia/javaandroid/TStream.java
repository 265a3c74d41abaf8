package com.lanronia.javaandroid;

// Stand-in for the REST client library's TStream: only a type here (the file methods that use it are never called).

public class TStream {
}
