/*
 * Holds a shared default code whose value is zero.
 */
package com.orange.note.camera;

public class CommonConstants {
  public final static int DEFAULT_CODE = 0;
}
