/*
 * Carries a knowledge-point analysis: a label, a type, a list of category figures and a list of
 * per-point score rows, all parcelable. Unlike the exam statistics model, the two top-level lists
 * travel as typed lists. writeTypedList writes each element straight through its writeToParcel,
 * and createTypedArrayList rebuilds the elements through the bean CREATOR without storing class
 * names. Each ScoreStatisticsListBean mixes boxed numbers written with writeValue and Integer
 * lists written with writeList, so its readers must follow the exact write order.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeQuestionAnalyseModel implements Parcelable {

    public String label;
    public String type;

    public KnowledgeQuestionAnalyseModel() {
    }

    /**
     * These lists are part of the parcel even though they are declared after the constructor; the
     * order that matters is the order of calls in writeToParcel.
     */
    public List<CategoryStatisticsListBean> categoryStatisticsList;
    public List<ScoreStatisticsListBean> scoreStatisticsList;

    /**
     * Replaces every field of this instance; the lists are new objects from createTypedArrayList,
     * not the previous lists refilled.
     */
    public void readFromParcel(Parcel source) {
        this.label = source.readString();
        this.type = source.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a null list
        // stays null here, unlike readList in the nested bean.
        this.categoryStatisticsList = source.createTypedArrayList(CategoryStatisticsListBean.CREATOR);
        this.scoreStatisticsList = source.createTypedArrayList(ScoreStatisticsListBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.type);
        // Typed lists carry no class name per element, so the reader must use
        // CategoryStatisticsListBean.CREATOR and then ScoreStatisticsListBean.CREATOR, in this
        // same order.
        dest.writeTypedList(this.categoryStatisticsList);
        dest.writeTypedList(this.scoreStatisticsList);
    }

    /**
     * Mirrors readFromParcel for CREATOR, so the two must change together.
     */
    protected KnowledgeQuestionAnalyseModel(Parcel in) {
        this.label = in.readString();
        this.type = in.readString();
        this.categoryStatisticsList = in.createTypedArrayList(CategoryStatisticsListBean.CREATOR);
        this.scoreStatisticsList = in.createTypedArrayList(ScoreStatisticsListBean.CREATOR);
    }

    public static final Parcelable.Creator<KnowledgeQuestionAnalyseModel> CREATOR = new Parcelable.Creator<KnowledgeQuestionAnalyseModel>() {
        @Override
        public KnowledgeQuestionAnalyseModel createFromParcel(Parcel source) {
            return new KnowledgeQuestionAnalyseModel(source);
        }

        @Override
        public KnowledgeQuestionAnalyseModel[] newArray(int size) {
            return new KnowledgeQuestionAnalyseModel[size];
        }
    };

    /**
     * Has the same label, unit, value string layout as the category bean in the exam statistics
     * model, but it is a separate type, so instances of one cannot go into the other's list.
     */
    public static class CategoryStatisticsListBean implements Parcelable {

        public String label;
        public String unit;
        public String value;

        public CategoryStatisticsListBean() {
        }

        public void readFromParcel(Parcel source) {
            this.label = source.readString();
            this.unit = source.readString();
            this.value = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.label);
            dest.writeString(this.unit);
            dest.writeString(this.value);
        }

        protected CategoryStatisticsListBean(Parcel in) {
            this.label = in.readString();
            this.unit = in.readString();
            this.value = in.readString();
        }

        public static final Parcelable.Creator<CategoryStatisticsListBean> CREATOR = new Parcelable.Creator<CategoryStatisticsListBean>() {
            @Override
            public CategoryStatisticsListBean createFromParcel(Parcel source) {
                return new CategoryStatisticsListBean(source);
            }

            @Override
            public CategoryStatisticsListBean[] newArray(int size) {
                return new CategoryStatisticsListBean[size];
            }
        };
    }

    /**
     * Per-point score row. Boxed Integer and Float fields go through writeValue so null survives,
     * and the two question-number lists go through writeList.
     */
    public static class ScoreStatisticsListBean implements Parcelable {

        public Integer wrongCount;
        public Integer totalCount;
        /**
         * Question numbers held as boxed Integers; readers load them with the Integer class
         * loader.
         */
        public List<Integer> totalQuestionList;
        public List<Integer> wrongQuestionList;
        public String label;
        public String value;
        /**
         * The rate arrives both as display text and as a Float; each is stored separately and
         * nothing here checks one against the other.
         */
        public String gotScoreRate;
        public Float gotScoreRateValue;
        public String classGotScoreRate;
        public Float classGotScoreRateValue;
        public Integer workbookId;

        public ScoreStatisticsListBean() {
        }

        /**
         * Read order is wrongCount, totalCount, totalQuestionList, wrongQuestionList, label,
         * value, gotScoreRate, gotScoreRateValue, classGotScoreRate, classGotScoreRateValue,
         * workbookId, matching writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.wrongCount = (Integer) source.readValue(Integer.class.getClassLoader());
            this.totalCount = (Integer) source.readValue(Integer.class.getClassLoader());
            // readList appends into a new list, so a list that was null when written is read back
            // as an empty list rather than null.
            this.totalQuestionList = new ArrayList<Integer>();
            source.readList(this.totalQuestionList, Integer.class.getClassLoader());
            this.wrongQuestionList = new ArrayList<Integer>();
            source.readList(this.wrongQuestionList, Integer.class.getClassLoader());
            this.label = source.readString();
            this.value = source.readString();
            this.gotScoreRate = source.readString();
            // readValue returns null for a null that writeValue stored, so the Float stays
            // nullable across the parcel.
            this.gotScoreRateValue = (Float) source.readValue(Float.class.getClassLoader());
            this.classGotScoreRate = source.readString();
            this.classGotScoreRateValue = (Float) source.readValue(Float.class.getClassLoader());
            this.workbookId = (Integer) source.readValue(Integer.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes eleven values in fixed order. Inserting one shifts every later read, for example
         * so that a string is read where a Float was stored.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.wrongCount);
            dest.writeValue(this.totalCount);
            dest.writeList(this.totalQuestionList);
            dest.writeList(this.wrongQuestionList);
            dest.writeString(this.label);
            dest.writeString(this.value);
            dest.writeString(this.gotScoreRate);
            dest.writeValue(this.gotScoreRateValue);
            dest.writeString(this.classGotScoreRate);
            dest.writeValue(this.classGotScoreRateValue);
            dest.writeValue(this.workbookId);
        }

        /**
         * Uses the same sequence as readFromParcel; CREATOR calls it to build a new row.
         */
        protected ScoreStatisticsListBean(Parcel in) {
            this.wrongCount = (Integer) in.readValue(Integer.class.getClassLoader());
            this.totalCount = (Integer) in.readValue(Integer.class.getClassLoader());
            this.totalQuestionList = new ArrayList<Integer>();
            in.readList(this.totalQuestionList, Integer.class.getClassLoader());
            this.wrongQuestionList = new ArrayList<Integer>();
            in.readList(this.wrongQuestionList, Integer.class.getClassLoader());
            this.label = in.readString();
            this.value = in.readString();
            this.gotScoreRate = in.readString();
            this.gotScoreRateValue = (Float) in.readValue(Float.class.getClassLoader());
            this.classGotScoreRate = in.readString();
            this.classGotScoreRateValue = (Float) in.readValue(Float.class.getClassLoader());
            this.workbookId = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<ScoreStatisticsListBean> CREATOR = new Parcelable.Creator<ScoreStatisticsListBean>() {
            @Override
            public ScoreStatisticsListBean createFromParcel(Parcel source) {
                return new ScoreStatisticsListBean(source);
            }

            @Override
            public ScoreStatisticsListBean[] newArray(int size) {
                return new ScoreStatisticsListBean[size];
            }
        };
    }
}
