/*
 * Holds a user id and name for a student or teacher.
 */
package com.orange.note.home.http.model;

public class BoxStudentOrTeacherModel {

    public int userId;
    public String name;
}
