/*
 * Pairs a ClassModel with a SubjectModel behind getters and setters, so one class and subject
 * choice can be stored or passed together.
 */
package com.orange.note.home.http.model;

public class ClassSubjectJSONModel {

	private ClassModel classModel;
	private SubjectModel subjectModel;

	public ClassSubjectJSONModel(ClassModel classModel, SubjectModel subjectModel) {
		this.classModel = classModel;
		this.subjectModel = subjectModel;
	}


	public ClassModel getClassModel() {
		return classModel;
	}

	public SubjectModel getSubjectModel() {
		return subjectModel;
	}

	public void setClassModel(ClassModel classModel) {
		this.classModel = classModel;
	}

	public void setSubjectModel(SubjectModel subjectModel) {
		this.subjectModel = subjectModel;
	}

	/**
	 * The no-argument form leaves both fields null until they are set.
	 */
	public ClassSubjectJSONModel() {
	}
}
