/*
 * Holds one labelled integer value as two public fields with no behaviour.
 */
package com.orange.note.home.http.model;

public class ClassCompareDimensionModel {

    public String label;
    public int value;
}
