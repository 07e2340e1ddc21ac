/*
 * Profile data shown on the profile page, plus the list of subjects the user can switch to.
 */
package com.orange.note.mine.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class UserInfoModel {
    public String wxImgUrl;
    public String teacherName;
    public Integer subjectId;
    public String subjectName;
    public Integer remainingDays;
    public List<SubjectModel> subjectList;
}
