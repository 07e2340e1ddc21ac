/*
 * Lists a student's homework pages, each with a sort position and image URL.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class CorrectHomeworkModel {

	public List<StudentWorkHomeworkVO> studentWorkHomeworkVOList;


	public static class StudentWorkHomeworkVO {
		public int sort;
		public String imgUrl;
	}
}
