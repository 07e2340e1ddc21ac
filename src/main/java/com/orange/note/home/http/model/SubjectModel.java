package com.orange.note.home.http.model;

import java.io.Serializable;

/**
 * A subject option of the subject lists (TotalSubjectModel, ClassSubjectModel): id -1 is "all";
 * select marks the one picked.
 */
public class SubjectModel implements Serializable {

	public int id;
	public String name;
	public boolean select;
}
