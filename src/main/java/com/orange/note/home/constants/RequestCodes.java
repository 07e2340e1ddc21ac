/*
 * Holds two int constants, requestCodeFirst and requestCodeSecond, whose values differ.
 */
package com.orange.note.home.constants;

public class RequestCodes {

    public static final int requestCodeSecond = 5101;

    public static final int requestCodeFirst = 5103;
}
