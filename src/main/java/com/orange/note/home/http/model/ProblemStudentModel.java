package com.orange.note.home.http.model;

/**
 * Pairs a student id with a name.
 */
public class ProblemStudentModel {

    public int studentId;
    public String name;
}
