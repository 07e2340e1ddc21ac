/*
 * Two argument-free notifications, one for a link coming up and one for it going down.
 */
package ble;

public interface ConnectionCallback {
    void onConnected();
    void onDisconnected();
}
