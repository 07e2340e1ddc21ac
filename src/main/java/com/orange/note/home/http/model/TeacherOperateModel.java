/*
 * Pairs a teacher id with a description string.
 */
package com.orange.note.home.http.model;

public class TeacherOperateModel {
    public int teacherId;
    public String des;
}
