/*
 * Bundles the exam, workbook and student-work statistic queries; each may be null.
 */
package com.orange.note.home.http.model;

public class CoursewareStatisticQueryModel {
	public ExamStatisticQueryModel exam;
	public WorkBookStatisticQueryModel workbook;
	public StudentWorkStatisticQueryModel studentWork;
}
