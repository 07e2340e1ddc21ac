package com.orange.note.net.response;

/**
 * The envelope of every backend answer: errCode 0 means success, and content holds the data.
 */
public class NetResponse<T> {
    public int errCode;
    public String errMsg;
    public T content;
}
