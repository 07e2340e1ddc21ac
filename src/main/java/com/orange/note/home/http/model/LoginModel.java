/*
 * Login reply bundling a unit list, teacher data, wxConfig settings and a flag allowing unit
 * registration.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class LoginModel {

    public ArrayList<UnitModel> unitList;
    public TeacherModel teacher;
    public WxConfigModel wxConfig;

    public boolean canRegisterUnit;
}
