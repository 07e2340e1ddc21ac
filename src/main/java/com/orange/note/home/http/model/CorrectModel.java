/*
 * Carries the context of one correction: content, question, student, class, score and mode. It
 * also groups int constants for class ownership, action codes, revise status, score mode and
 * content type.
 */
package com.orange.note.home.http.model;

public class CorrectModel
{
	public static final int SCHOOL_CLASS = 10;
	public static final int OWNER_CLASS = 0;


	/**
	 * Action codes are spaced 10 apart, from 0 to 80.
	 */
	public static final int CORRECT_CODE = 0;
	public static final int SCORE_CODE = 10;
	public static final int SCORE_ADJUST_CODE = 20;
	public static final int MODE_TOGGLE_CODE = 30;
	public static final int FINISH_CODE = 40;
	public static final int REVISE_CODE = 50;
	public static final int TIME_COST_CODE = 60;
	public static final int MISS_EXAM_CODE = 70;
	public static final int REVOKE_CODE = 80;

	public static final int REVISE_FINISH = 10;
	public static final int REVISE_UNFINISH = 0;

	public static final int ADD_SCORE_MODE = 10;
	public static final int SUB_SCORE_MODE = 0;


	/**
	 * Content types start at 1, so an unset int type of 0 matches none of them.
	 */
	public static final int TYPE_JIANG_YI = 1;
	public static final int TYPE_SHI_JUAN = 2;
	public static final int TYPE_STUDENT_WORK = 3;
	public static final int TYPE_WORK_BOOK = 4;

	public int type;
	public int teachCoursewareId;
	public int contentType;
	public int questionId;
	public int subNo;
	public int scoreUnitNo;
	public int correctType;
	public float score;
	public float totalScore;
	public int correctMode;
	public String teachCoursewareName;
	public String label;
	public boolean rightWrongMode;
	public int reviseStatus;
	public int classId;
	public int studentId;
	public int taskId;
	public int resourceId;
	/**
	 * Boxed, so these can be null when no workbook or chapter applies.
	 */
	public Integer workbookId;
	public Integer chapterId;
	public String studentName;

	public int unitId;
	public int sort;

	public boolean closeCorrect;



	public String broadcastType;


}
