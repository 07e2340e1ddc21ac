/*
 * Carries an exam statistics result: a maximum score string, a list of category figures and a list
 * of per-score rows, all parcelable so the whole result can pass between Android components.
 * writeToParcel writes maxScore, then the category list, then the score list, and the Parcel
 * constructor and readFromParcel read them back in that order. The lists go through writeList and
 * readList, which tag each element with its class. The reader supplies each bean's class loader so
 * those elements can be rebuilt through their CREATOR fields.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ExamStatisticQueryModel implements Parcelable {

    public String maxScore;
    public List<CategoryStatisticsListBean> categoryStatisticsList;
    public List<ScoreStatisticsListBean> scoreStatisticsList;

    public ExamStatisticQueryModel() {
    }

    /**
     * Refills this instance. Each list is replaced by a fresh ArrayList before readList appends
     * into it, so earlier contents are dropped rather than merged.
     */
    public void readFromParcel(Parcel source) {
        this.maxScore = source.readString();
        // readList only appends, so it needs a new list to fill; a list that was null when written
        // with writeList comes back empty, not null.
        this.categoryStatisticsList = new ArrayList<CategoryStatisticsListBean>();
        // The loader must be able to load CategoryStatisticsListBean, because each element was
        // stored together with its class name.
        source.readList(this.categoryStatisticsList, CategoryStatisticsListBean.class.getClassLoader());
        this.scoreStatisticsList = new ArrayList<ScoreStatisticsListBean>();
        source.readList(this.scoreStatisticsList, ScoreStatisticsListBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.maxScore);
        // writeList stores each element through writeValue, so every element must be a type Parcel
        // can marshal, such as these Parcelable beans, or writing throws.
        dest.writeList(this.categoryStatisticsList);
        dest.writeList(this.scoreStatisticsList);
    }

    /**
     * CREATOR uses this constructor. It mirrors readFromParcel step for step, so a change to the
     * format must go into both.
     */
    protected ExamStatisticQueryModel(Parcel in) {
        this.maxScore = in.readString();
        this.categoryStatisticsList = new ArrayList<CategoryStatisticsListBean>();
        in.readList(this.categoryStatisticsList, CategoryStatisticsListBean.class.getClassLoader());
        this.scoreStatisticsList = new ArrayList<ScoreStatisticsListBean>();
        in.readList(this.scoreStatisticsList, ScoreStatisticsListBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ExamStatisticQueryModel> CREATOR = new Parcelable.Creator<ExamStatisticQueryModel>() {
        @Override
        public ExamStatisticQueryModel createFromParcel(Parcel source) {
            return new ExamStatisticQueryModel(source);
        }

        @Override
        public ExamStatisticQueryModel[] newArray(int size) {
            return new ExamStatisticQueryModel[size];
        }
    };

    /**
     * One category figure held as three strings, written and read in the order label, unit, value;
     * value is text, so nothing here parses it as a number.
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
     * Per-score row that mixes strings and primitive ints. The ints go through writeInt and
     * readInt, so they cannot be null and are 0 when never set.
     */
    public static class ScoreStatisticsListBean implements Parcelable {

        public String name;
        public String classAverageScore;
        public String gradeAverageScore;
        public int classId;
        public int coursewareId;
        public int studentId;
        public String gotScore;
        public int classRank;
        public int gradeRank;
        public String studentName;

        public ScoreStatisticsListBean() {
        }

        /**
         * Read order is name, classAverageScore, gradeAverageScore, classId, coursewareId,
         * studentId, gotScore, classRank, gradeRank, studentName, and it must stay identical to
         * writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.name = source.readString();
            this.classAverageScore = source.readString();
            this.gradeAverageScore = source.readString();
            this.classId = source.readInt();
            this.coursewareId = source.readInt();
            this.studentId = source.readInt();
            this.gotScore = source.readString();
            this.classRank = source.readInt();
            this.gradeRank = source.readInt();
            this.studentName = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the ten fields in the order both readers expect. Inserting a field in the middle
         * shifts every later value, for example so that an int is read where a string was written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.classAverageScore);
            dest.writeString(this.gradeAverageScore);
            dest.writeInt(this.classId);
            dest.writeInt(this.coursewareId);
            dest.writeInt(this.studentId);
            dest.writeString(this.gotScore);
            dest.writeInt(this.classRank);
            dest.writeInt(this.gradeRank);
            dest.writeString(this.studentName);
        }

        /**
         * Uses the same read sequence as readFromParcel; CREATOR calls it to build a new row.
         */
        protected ScoreStatisticsListBean(Parcel in) {
            this.name = in.readString();
            this.classAverageScore = in.readString();
            this.gradeAverageScore = in.readString();
            this.classId = in.readInt();
            this.coursewareId = in.readInt();
            this.studentId = in.readInt();
            this.gotScore = in.readString();
            this.classRank = in.readInt();
            this.gradeRank = in.readInt();
            this.studentName = in.readString();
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
