/*
 * Wraps a list of StudentProblemModel entries.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class StudentProblemListModel {
    public List<StudentProblemModel> problemList;
}
