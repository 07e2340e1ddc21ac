/*
 * Capture modes, each with an integer code that fromCode turns back into a constant.
 */
package com.orange.note.camera.constant;

public enum CaptureMode {
    SINGLE(0),
    MULTI(1),
    TWO_PAGE(2),
    ;

    public final int code;

    CaptureMode(int code) {
        this.code = code;
    }

    /**
     * Unknown codes fall back to MULTI instead of failing; for example, fromCode(7) returns MULTI.
     */
    public static CaptureMode fromCode(int code) {
        switch (code) {
            case 0:
                return SINGLE;

            case 1:
                return MULTI;

            case 2:
                return TWO_PAGE;

            default:
                return MULTI;
        }
    }

}
