/*
 * Holds the full course list and the chosen courses as two separate lists.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CourseTypeModel {
    public List<CourseEntity> allCourse;
    public List<CourseEntity> chosenCourse;
}
