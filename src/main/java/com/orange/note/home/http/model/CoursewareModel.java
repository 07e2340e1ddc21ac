/*
 * Summarizes a courseware item: full score, average score as text, correction counts and page
 * type.
 */
package com.orange.note.home.http.model;

public class CoursewareModel {
	public String name;
	public int coursewareId;
	public int fullScore;
	public String averageScore;
	public int correctNum;
	public int totalNum;
	public int PageTypeId;
	public String pageType;
}
