/*
 * Describes a class with its students; the boxed ids stay null when a value is absent.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class ClassInfoModel {

	public Integer classId;
	public String className;
	public List<StudentInfoModel> studentInfoList;

	public static class StudentInfoModel {

		public Integer studentId;
		public String studentName;
		public Integer unitClassStudentId;
	}
}
