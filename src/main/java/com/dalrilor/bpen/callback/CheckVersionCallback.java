package com.dalrilor.bpen.callback;

/** The answer of a firmware version check: the newest version and its download address, or an error. */
public interface CheckVersionCallback {
    void callback(int status, String version, String url);

    void onError(int status, String msg);
}
