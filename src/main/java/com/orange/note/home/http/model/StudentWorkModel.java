/*
 * One task with its name, id, student counts and finish flag.
 */
package com.orange.note.home.http.model;

public class StudentWorkModel {
    public String name;
    public int taskId;
    public int totalStudentCount;
    public int correctStudentCount;
    public boolean correctFinish;
}
