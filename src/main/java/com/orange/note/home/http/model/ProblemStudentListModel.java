package com.orange.note.home.http.model;

import java.util.List;

/**
 * Wraps the list of students for a problem.
 */
public class ProblemStudentListModel {

    public List<ProblemStudentModel> studentList;
}
