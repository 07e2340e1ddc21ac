/*
 * Wraps a single TeacherModel.
 */
package com.orange.note.home.http.model;

public class TeacherInfoModel {
    public TeacherModel teacher;
}
