/*
 * One subject entry, an id and a display name, offered when choosing a subject.
 */
package com.orange.note.mine.http.model;

import androidx.annotation.Keep;

@Keep
public class SubjectModel {
    public String subjectId;
    public String subjectName;
}
