package ble;

/**
 * onMessage carries text; onStart and onFinish carry nothing, so a listener can pair them only by
 * the order they arrive in.
 */
public interface StatusListener {
    void onMessage(String message);

    void onStart();

    void onFinish();
}
