/*
 * Lists the available subjects and classes together with the currently selected one of each.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class ClassSubjectModel {
	public List<SubjectModel> subjectList;
	public List<ClassModel> classList;
	public ClassModel selectClass;
	public SubjectModel selectSubject;
}
