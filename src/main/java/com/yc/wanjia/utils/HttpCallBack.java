package com.yc.wanjia.utils;

/** Answer of an {@link OkHttp} request, called on the main thread. */
public abstract class HttpCallBack<T> {
    /** The reply's data: plain text for string data, JSON text for objects and lists. */
    public abstract void success(T data);

    /** The server's message, or a note that the server could not be reached. */
    public abstract void error(String msg);
}
