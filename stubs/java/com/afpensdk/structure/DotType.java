// Stand-in for the AF pen SDK's dot actions (com.afpensdk, a vendor SDK no registry serves).
package com.afpensdk.structure;

/**
 * A dot's place in its stroke; getValue() is the AFDot.type value (a stroke ends with 2).
 */
public enum DotType {
    PEN_ACTION_DOWN(0),
    PEN_ACTION_MOVE(1),
    PEN_ACTION_UP(2);

    private final int value;

    DotType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
