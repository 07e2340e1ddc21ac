package com.orange.note.pen;

/**
 * The pen types the app drives, and which one a driver is.
 */
public class BasePenDriver {

    /**
     * code is the number the server and the settings store for a pen type ("bind_pen_supper", the
     * penType extra of the GATT broadcasts); value is the same number.
     */
    public enum PenType {
        TQL(1),
        BBB(2),
        AF(3);

        public final int code;
        public final int value;

        PenType(int code) {
            this.code = code;
            this.value = code;
        }
    }

    /** The type of the given driver, null for none. */
    public static PenType typeOf(PenDevice pen) {
        return pen == null ? null : pen.getPenType();
    }

    public static PenType getPenType(PenDevice pen) {
        return typeOf(pen);
    }
}
