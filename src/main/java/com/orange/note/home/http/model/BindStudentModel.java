/*
 * Holds a student list and an ActionEntity.Share, as public fields kept by @Keep.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

import com.orange.note.common.http.model.ActionEntity;

import java.util.List;

@Keep
public class BindStudentModel {
    public List<StudentModel> studentList;
    public ActionEntity.Share inviteShare;
}
