/*
 * Holds the home module's shared default flag value, zero.
 */
package com.orange.note.home;

public class HomeConstants {
    public static final int DEFAULT_FLAG = 0;
}
