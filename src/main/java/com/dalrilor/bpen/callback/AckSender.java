package com.dalrilor.bpen.callback;

/** Sends a reply (an acknowledgement, bytes) back to the pen. */
public interface AckSender {
    void send(Object data);
}
