/*
 * Wraps the list of subjects in one object.
 */
package com.orange.note.camera.http.model;

import java.util.List;

public class TotalSubjectModel {
    public List<SubjectModel> subjectList;
}
