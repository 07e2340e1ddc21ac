package com.orange.note.net.response;

/**
 * An envelope whose content wraps a list: {"errCode":0,"errMsg":"","content":{"list":...}}.
 */
public class NetListResponse<T> extends NetResponse<NetListResponse.ListContent<T>> {

    public static class ListContent<T> {
        public T list;
    }
}
