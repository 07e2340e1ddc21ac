/*
 * Pen binding state for a teacher: the pen, a bind flag, the teacher level, ids, name and mobile
 * number.
 */
package com.orange.note.home.http.model;

public class PenTeacherModel {

    public String penMac;
    public boolean bind;
    public int supper;//0普通老师1校级老师
    public int teacherId;
    public int unitId;
    public String teachName;
    public String mobile;
}
