package com.orange.note.mine.http.model;

import android.support.annotation.Keep;

@Keep
public class SubjectModel {
    public String subjectId;
    public String subjectName;
}
