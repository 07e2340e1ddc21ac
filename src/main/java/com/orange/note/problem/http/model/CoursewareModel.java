/*
 * Courseware record with school level, subject and name, plus its questions, each stored as an int
 * id and the question text.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CoursewareModel {

    public String schoolLevel;
    public String subjectName;
    public String coursewareName;
    public List<QuestionBean> questionList;

    @Keep
    public static class QuestionBean {

        public int questionId;
        public String question;
    }
}
