/*
 * Holds one shared integer constant whose value is zero.
 */
package com.orange.note.common;

public class CommonConstants {
    public static final int DEFAULT_VALUE = 0;
}
