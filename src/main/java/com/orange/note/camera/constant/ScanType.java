/*
 * Scan types, each with an integer code that fromCode maps back into a constant.
 */
package com.orange.note.camera.constant;

public enum ScanType {
    SCAN_CODE(0),
    PROBLEM(1),
    ;

    public final int code;

    ScanType(int code) {
        this.code = code;
    }

    /**
     * Only code 0 maps to SCAN_CODE; every other value, including negative ones, becomes PROBLEM.
     */
    public static ScanType fromCode(int code) {
        switch (code) {
            case 0:
                return SCAN_CODE;

            default:
                return PROBLEM;
        }
    }

}
