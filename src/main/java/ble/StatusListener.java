package ble;

/**
 * Outcome of saving the pen command log (BtLogSaver.save).
 */
public interface StatusListener {
    void onStart();

    void onSuccess();

    void onError(String message);
}
