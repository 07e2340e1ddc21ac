/*
 * Connection result callback: pen name, address and type on success, or a bare failure.
 */
package com.orange.note.pen.internal;

import com.orange.note.pen.BasePenDriver;

public interface ConnectListener {
    void onConnected(String name, String address, BasePenDriver.PenType penType);
    void onConnectFail();
}
