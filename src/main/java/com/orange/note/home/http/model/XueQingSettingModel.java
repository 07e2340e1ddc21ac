/*
 * Holds score and gradeRank lists of labels, each with a boxed, nullable minimum score.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class XueQingSettingModel {

    public List<ScoreModel> score;
    public List<ScoreModel> gradeRank;

    public static class ScoreModel {

        public Integer minScore;
        public String label;
    }
}
