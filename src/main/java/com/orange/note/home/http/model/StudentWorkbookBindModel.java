/*
 * Student binding row: class, id, name, student number, bind state and workbook name.
 */
package com.orange.note.home.http.model;

public class StudentWorkbookBindModel {
    public String className;
    public Integer studentId;
    public String studentName;
    // 学生编号
    public String no;
    public Integer bindState;
    public String workbookName;
}
