/*
 * Holds the single binding id constant, 0, named "_all" by the mapper.
 */
package com.orange.note.teacher;

public class DataBindingIds {

    public static final int ALL = 0;

}
