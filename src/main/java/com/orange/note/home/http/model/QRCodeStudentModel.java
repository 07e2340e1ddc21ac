/*
 * Student identity with student number, plus class and unit ids and names.
 */
package com.orange.note.home.http.model;

public class QRCodeStudentModel {
    public int studentId;
    public String studentName;
    public String studentNo;
    public int classId;
    public String className;
    public int unitId;
    public String unitName;
}
