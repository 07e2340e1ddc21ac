/*
 * Pairs a grade's display name with its numeric id.
 */
package com.orange.note.home.http.model;

public class GradeModel {

    public String gradeName;
    public int gradeId;
}
