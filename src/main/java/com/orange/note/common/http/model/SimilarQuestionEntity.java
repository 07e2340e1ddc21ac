/*
 * Plain Serializable holder of one similar question's text fields, all kept as strings, questionId
 * included.
 */
package com.orange.note.common.http.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SimilarQuestionEntity implements Serializable {
    public String question;
    public String answer;
    public String similarId;
    public String analyze;
    public String diff;
    public String questionSource;
    public String questionId;
}
