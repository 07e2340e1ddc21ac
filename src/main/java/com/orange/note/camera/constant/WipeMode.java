package com.orange.note.camera.constant;

/**
 * How the older edit screen renders a picture: in colour, in black and white, or black and white
 * with the flags WIPE_RED, WIPE_BLUE and WIPE_NOISE OR-ed together (WipeColour's bits; COLOUR and
 * BLACK_WHITE lie outside them).
 */
public enum WipeMode {
    WIPE_NONE(WipeColour.WIPE_NONE.code),
    WIPE_RED(WipeColour.WIPE_RED.code),
    WIPE_BLUE(WipeColour.WIPE_BLUE.code),
    WIPE_NOISE(WipeColour.WIPE_NOISE.code),
    BLACK_WHITE(8),
    COLOUR(16);

    public final int value;

    WipeMode(int value) {
        this.value = value;
    }
}
