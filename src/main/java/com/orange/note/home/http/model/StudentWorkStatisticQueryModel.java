/*
 * Statistics that can be passed between Android components as a Parcelable: a max score string,
 * category count rows and per-student score distribution rows. Each class writes its fields to a
 * Parcel in a fixed order and reads them back in that same order. Reading happens either through
 * its CREATOR, which calls the protected Parcel constructor, or through readFromParcel on an
 * object that already exists. The outer object writes both lists with writeList, so each element
 * goes through its own writeToParcel and is later rebuilt by its own CREATOR.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StudentWorkStatisticQueryModel implements Parcelable {

    public String maxScore;
    public List<CategoryStatisticsListBean> categoryStatisticsList;
    public List<ScoreStatisticsListBean> scoreStatisticsList;

    /**
     * One category count row with label, unit and value text.
     */
    public static class CategoryStatisticsListBean implements Parcelable {

        public int count;
        public String label;
        public String unit;
        public String value;

        /**
         * Leaves the strings null and count at 0; CREATOR uses the Parcel constructor instead.
         */
        public CategoryStatisticsListBean() {
        }


        /**
         * Refills this existing object from a Parcel in label, unit, value, count order, the order
         * writeToParcel uses, so the Parcel must be positioned at this bean's data. It repeats the
         * Parcel constructor's steps, so any change here must also be made there and in
         * writeToParcel.
         */
        public void readFromParcel(Parcel source) {
            this.label  = source.readString();
            this.unit   = source.readString();
            this.value  = source.readString();
            this.count  = source.readInt();
        }

        /**
         * Reads the four fields in writeToParcel's order. Reading them in any other order would
         * put one field's value into another.
         */
        protected CategoryStatisticsListBean(Parcel in) {
            this.label  = in.readString();
            this.unit   = in.readString();
            this.value  = in.readString();
            this.count  = in.readInt();
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.label);
            dest.writeString(this.unit);
            dest.writeString(this.value);
            dest.writeInt(this.count);
        }

        /**
         * CREATOR is the static field Android looks up to rebuild this bean from a Parcel.
         * newArray returns an array of the given size filled with nulls.
         */
        public static final Creator<CategoryStatisticsListBean> CREATOR = new Creator<CategoryStatisticsListBean>() {
            @Override
            public CategoryStatisticsListBean createFromParcel(Parcel source) {
                CategoryStatisticsListBean bean = new CategoryStatisticsListBean(source);
                return bean;
            }

            @Override
            public CategoryStatisticsListBean[] newArray(int size) {
                return new CategoryStatisticsListBean[size];
            }
        };
    }

    /**
     * Score distribution row for one student and task: five level rates as floats, a done rate as
     * text, task, class and student ids, and a level string.
     */
    public static class ScoreStatisticsListBean implements Parcelable {

        public String correctDoneRate;
        public String name;
        public float levelFiveRate;
        public float levelThreeRate;
        public float levelOneRate;
        public float levelTwoRate;
        public float levelFourRate;
        public int taskId;
        public int classId;
        public int studentId;
        public String level; //成绩层级

        public ScoreStatisticsListBean() {
        }


        /**
         * The Parcel order is name, correctDoneRate, taskId, the level rates from one to five,
         * classId, studentId, then level. This differs from the field declaration order; only the
         * sequence shared with writeToParcel and the Parcel constructor counts.
         */
        public void readFromParcel(Parcel source) {
            this.name           = source.readString();
            this.correctDoneRate= source.readString();
            this.taskId         = source.readInt();
            this.levelOneRate   = source.readFloat();
            this.levelTwoRate   = source.readFloat();
            this.levelThreeRate = source.readFloat();
            this.levelFourRate  = source.readFloat();
            this.levelFiveRate  = source.readFloat();
            this.classId        = source.readInt();
            this.studentId      = source.readInt();
            this.level          = source.readString();
        }

        /**
         * Same sequence as readFromParcel, but for a new instance.
         */
        protected ScoreStatisticsListBean(Parcel in) {
            this.name           = in.readString();
            this.correctDoneRate= in.readString();
            this.taskId         = in.readInt();
            this.levelOneRate   = in.readFloat();
            this.levelTwoRate   = in.readFloat();
            this.levelThreeRate = in.readFloat();
            this.levelFourRate  = in.readFloat();
            this.levelFiveRate  = in.readFloat();
            this.classId        = in.readInt();
            this.studentId      = in.readInt();
            this.level          = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.correctDoneRate);
            dest.writeInt(this.taskId);
            dest.writeFloat(this.levelOneRate);
            dest.writeFloat(this.levelTwoRate);
            dest.writeFloat(this.levelThreeRate);
            dest.writeFloat(this.levelFourRate);
            dest.writeFloat(this.levelFiveRate);
            dest.writeInt(this.classId);
            dest.writeInt(this.studentId);
            dest.writeString(this.level);
        }

        /**
         * Builds each ScoreStatisticsListBean through the protected Parcel constructor.
         */
        public static final Creator<ScoreStatisticsListBean> CREATOR = new Creator<ScoreStatisticsListBean>() {
            @Override
            public ScoreStatisticsListBean createFromParcel(Parcel source) {
                ScoreStatisticsListBean bean = new ScoreStatisticsListBean(source);
                return bean;
            }

            @Override
            public ScoreStatisticsListBean[] newArray(int size) {
                return new ScoreStatisticsListBean[size];
            }
        };
    }

    /**
     * Leaves maxScore and both lists null; only the Parcel paths create the lists.
     */
    public StudentWorkStatisticQueryModel() {
    }

    /**
     * A new empty ArrayList is assigned to each list before readList fills it, so after reading
     * both lists are non-null even when they held no elements. The element class loader lets the
     * reader resolve each bean's class.
     */
    public void readFromParcel(Parcel source) {
        this.maxScore                   = source.readString();
        this.categoryStatisticsList     = new ArrayList<CategoryStatisticsListBean>();
        source.readList(this.categoryStatisticsList,CategoryStatisticsListBean.class.getClassLoader());
        this.scoreStatisticsList        = new ArrayList<ScoreStatisticsListBean>();
        source.readList(this.scoreStatisticsList,ScoreStatisticsListBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.maxScore);
        dest.writeList(this.categoryStatisticsList);
        dest.writeList(this.scoreStatisticsList);
    }


    /**
     * Rebuilds the outer model through the protected Parcel constructor, which reads the nested
     * lists in turn.
     */
    public static final Creator<StudentWorkStatisticQueryModel> CREATOR = new Creator<StudentWorkStatisticQueryModel>() {
        @Override
        public StudentWorkStatisticQueryModel createFromParcel(Parcel source) {
            StudentWorkStatisticQueryModel bean = new StudentWorkStatisticQueryModel(source);
            return bean;
        }

        @Override
        public StudentWorkStatisticQueryModel[] newArray(int size) {
            return new StudentWorkStatisticQueryModel[size];
        }
    };

    /**
     * Mirrors readFromParcel for a new instance. Any change to the field order must be made here,
     * in readFromParcel and in writeToParcel.
     */
    protected StudentWorkStatisticQueryModel(Parcel in) {
        this.maxScore                   = in.readString();
        this.categoryStatisticsList     = new ArrayList<CategoryStatisticsListBean>();
        in.readList(this.categoryStatisticsList,CategoryStatisticsListBean.class.getClassLoader());
        this.scoreStatisticsList        = new ArrayList<ScoreStatisticsListBean>();
        in.readList(this.scoreStatisticsList,ScoreStatisticsListBean.class.getClassLoader());
    }
}
