/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.orange.note.common.event;

public class Placeholder {
}
