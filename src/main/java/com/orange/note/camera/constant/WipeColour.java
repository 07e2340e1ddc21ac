/*
 * Bit-flag codes that are OR-ed into one mask, which WipeTransformer tests bit by bit.
 */
package com.orange.note.camera.constant;

public enum WipeColour {
    WIPE_NONE(0),
    WIPE_RED(1),
    WIPE_BLUE(2),
    WIPE_NOISE(4),;

    public int code;

    WipeColour(int code) {
        this.code = code;
    }
}
