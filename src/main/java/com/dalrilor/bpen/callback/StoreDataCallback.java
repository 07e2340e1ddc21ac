package com.dalrilor.bpen.callback;

import java.util.List;

/** Raw strokes reassembled from a pen's packets, by the pen's address: written in batches, or in real time. */
public interface StoreDataCallback {
    void BatchTimeCalback(byte[] address, List list);

    void RealtimeCalback(byte[] address, List list);
}
