/*
 * Holds a class id and name for box-related selection.
 */
package com.orange.note.home.http.model;

public class BoxClassesModel {

    public int classId;
    public String name;
}
