package ble;

/**
 * Both transitions carry no data, so any state has to be kept by the implementer.
 */
public interface ModeListener {
    void onNormal();
    void onExit();
}
