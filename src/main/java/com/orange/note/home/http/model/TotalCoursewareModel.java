/*
 * Wraps the teachCoursewareList of CoursewareModel items and holds no logic.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class TotalCoursewareModel {

    public List<CoursewareModel> teachCoursewareList;
}
