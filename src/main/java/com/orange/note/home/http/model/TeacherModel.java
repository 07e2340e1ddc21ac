/*
 * Teacher profile: teacher and unit ids and names, subject and grade codes, role and authority
 * ints, bound pen MAC, mobile number, school year, unit logo and VIP expiry as text. role is 0
 * unless it is set otherwise.
 */
package com.orange.note.home.http.model;

public class TeacherModel {
    public int teacherId;
    public String name;
    public int unitId;
    public String unitName;
    public int unitType;
    public int subject;
    public String subjectName;
    public int grade;
    public String headImg;
    public int role = 0;  //教师角色，默认是0，   2 代表是普通老师+监考角色
    public String bindPenMac;
    public String mobile;
    public int supper;// 超级管理员
    public int authority;
    // 学年
    public String schoolYearId;
    // 学年名称
    public String schoolYearName;
    // 学校logo地址
    public String unitLogo;
    // 是否有练习册提交和确认权限
    public boolean canPassword;
    // vip到期时间
    public String vipExpire;
}
