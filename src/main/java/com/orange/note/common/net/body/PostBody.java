package com.orange.note.common.net.body;

import org.json.JSONObject;

/**
 * A WebView POST body handed over before its request: type is "bytes", "string" or "json", and
 * the matching field holds the content.
 */
public class PostBody {
    public String type;
    public byte[] buffer;
    public String string;
    public JSONObject json;
}
