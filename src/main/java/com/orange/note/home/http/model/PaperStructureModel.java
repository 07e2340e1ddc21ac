/*
 * Paper structure summary in three parts: difficulty counts, question-type counts and score rates,
 * each part with its own title.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class PaperStructureModel {

    public DifficultModel difficult;
    public QuestionTypeModel questionType;
    public ScoreDetailModel scoreDetail;

    /**
     * Counts are boxed, so any of them can be null; totalCount is stored as given, not summed from
     * the other three.
     */
    public static class DifficultModel {

        public String title;
        public Integer totalCount;
        public Integer baseCount;
        public Integer increaseCount;
        public Integer bestCount;
    }

    public static class QuestionTypeModel {

        public String title;
        public List<DetailListModel> detailList;

        public static class DetailListModel {

            public String label;
            public Integer count;
        }
    }

    public static class ScoreDetailModel {

        public String title;
        public List<ScoreDetailListModel> detailList;

        /**
         * rate is display text and rateValue is a Float; the two are stored independently.
         */
        public static class ScoreDetailListModel {

            public String label;
            public String rate;
            public Float rateValue;
        }
    }
}
