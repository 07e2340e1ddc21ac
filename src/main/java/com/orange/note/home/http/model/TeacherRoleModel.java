/*
 * Teacher role with id, number, name, and admin and official flags.
 */
package com.orange.note.home.http.model;

public class TeacherRoleModel {
    public int roleId;
    public boolean isAdmin;
    public int roleNo; //教师角色，2 代表是普通老师+监考角色
    public String roleName;
    // 是否是官方账号，即超级管理员账号
    public boolean isOfficial;
}
