package ble;

/**
 * The dot-mode commands that PenCommand sends.
 */
public interface ModeListener {
    void reqPenDotType();

    void writePenDotType(byte type);
}
