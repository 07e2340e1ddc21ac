/*
 * List of papers, each with id, creation time string, name and problem count; id and count are
 * boxed Integers, so they may be null.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MyPaperModel {

    public List<PaperModel> papers;

    @Keep
    public static class PaperModel {

        public Integer paperId;
        public String createTime;
        public String paperName;
        public Integer problemCount;
    }
}
