/*
 * Wraps a subjectList of SubjectModel items, with no logic of its own.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class TotalSubjectModel {

    public List<SubjectModel> subjectList;
}
