/*
 * Groups class-comparison detail rows for this class and for other classes, with a value and type
 * text.
 */
package com.orange.note.home.http.model;

import java.util.ArrayList;

public class ClassCompareDetailVOListModel {
	public String value;
	public ArrayList<ExamClassAcademicModel.ClassCompareDetailVOListBean> classCompareDetailVOList;
	public ArrayList<ExamClassAcademicModel.ClassCompareDetailVOListBean> otherClassCompareDetailVOList;
	public String typeDes;
}
