/*
 * Wraps a studentList of StudentModel items, with no logic of its own.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class TotalStudentModel {

    public List<StudentModel> studentList;
}
