/*
 * Colour modes with integer codes, including -1 for a mode that is not set.
 */
package com.orange.note.camera.constant;

public enum ColourMode {
    NOT_SET(-1),
    BLACK_WHITE(0),
    COLOUR(1),
    WIPE_HAND_WRITE(2),
    ;

    /**
     * code is not final, so reassigning it would change the value for every user of the constant.
     */
    public int code;

    ColourMode(int code) {
        this.code = code;
    }

    /**
     * Any code outside -1 to 2 yields COLOUR, not NOT_SET.
     */
    public static ColourMode fromCode(int code) {
        switch (code) {
            case -1:
                return NOT_SET;

            case 0:
                return BLACK_WHITE;

            case 1:
                return COLOUR;

            case 2:
                return WIPE_HAND_WRITE;

            default:
                return COLOUR;
        }
    }
}
