/*
 * Wraps a list of StudentModel entries in one response object.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class AcademicScreenStudentModel {
	public List<StudentModel> studentList;
}
