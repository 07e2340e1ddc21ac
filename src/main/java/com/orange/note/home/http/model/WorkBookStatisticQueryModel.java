/*
 * Holds a workbook statistics query result (a maxScore string, category totals and per-chapter
 * score rows) and moves it through a Parcel. The outer class writes its two lists with writeList
 * and reads them back with readList, which stores each element as a Parcelable with its class
 * name, so both bean types implement Parcelable with their own CREATOR. Each type reads in two
 * ways: a protected constructor used by CREATOR and a public readFromParcel that fills an existing
 * instance. Both follow the order of writeToParcel.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WorkBookStatisticQueryModel implements Parcelable {

    /**
     * maxScore : 2019
     * categoryStatisticsList : [{"label":"1","unit":"分","value":"222.22","count":1}]
     * scoreStatisticsList : [{"name":"第二章 世界贸易与经济一体化","correctDoneRate":0,"reviseRate":0,"gotScoreRate":"0.0/0.0","classId":1001,"coursewareId":1,"chapterId":1,"level":"B","wrongCount":2,"reviseState":1,"canRevise":false,"studentId":2}]
     */

    public String maxScore;
    /**
     * Category totals; after a parcel round trip this is a new ArrayList, not the list that was
     * written.
     */
    public List<CategoryStatisticsListBean> categoryStatisticsList;
    public List<ScoreStatisticsListBean> scoreStatisticsList;

    /**
     * Refills this instance in place and swaps both lists for new ones, so lists a caller took
     * from the fields before the call are no longer the object's fields.
     */
    public void readFromParcel(Parcel source) {
        this.maxScore = source.readString();
        // readList adds items into the list it is given, so a fresh ArrayList is created first;
        // handing it the still-null field would fail as soon as an item is added.
        this.categoryStatisticsList = new ArrayList<CategoryStatisticsListBean>();
        // The bean's class loader lets readList find CategoryStatisticsListBean from the class
        // name stored with each element.
        source.readList(this.categoryStatisticsList, CategoryStatisticsListBean.class.getClassLoader());
        this.scoreStatisticsList = new ArrayList<ScoreStatisticsListBean>();
        source.readList(this.scoreStatisticsList, ScoreStatisticsListBean.class.getClassLoader());
    }

    public WorkBookStatisticQueryModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.maxScore);
        // writeList sends each element through writeValue, so every item has to be a type Parcel
        // can write, here the Parcelable beans.
        dest.writeList(this.categoryStatisticsList);
        dest.writeList(this.scoreStatisticsList);
    }

    protected WorkBookStatisticQueryModel(Parcel in) {
        this.maxScore = in.readString();
        this.categoryStatisticsList = new ArrayList<CategoryStatisticsListBean>();
        in.readList(this.categoryStatisticsList, CategoryStatisticsListBean.class.getClassLoader());
        this.scoreStatisticsList = new ArrayList<ScoreStatisticsListBean>();
        in.readList(this.scoreStatisticsList, ScoreStatisticsListBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<WorkBookStatisticQueryModel> CREATOR = new Parcelable.Creator<WorkBookStatisticQueryModel>() {
        @Override
        public WorkBookStatisticQueryModel createFromParcel(Parcel source) {
            return new WorkBookStatisticQueryModel(source);
        }

        @Override
        public WorkBookStatisticQueryModel[] newArray(int size) {
            return new WorkBookStatisticQueryModel[size];
        }
    };

    /**
     * One category total with a text label, unit and value and an int count; in the sample, value
     * 222.22 stays a string and only count is numeric.
     */
    public static class CategoryStatisticsListBean implements Parcelable {
        /**
         * label : 1
         * unit : 分
         * value : 222.22
         * count : 1
         */

        public String label;
        public String unit;
        public String value;
        public int count;

        /**
         * Fills this instance from a parcel in writeToParcel's order: three strings, then the int
         * count.
         */
        public void readFromParcel(Parcel source) {
            this.label = source.readString();
            this.unit = source.readString();
            this.value = source.readString();
            this.count = source.readInt();
        }

        public CategoryStatisticsListBean() {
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
            dest.writeInt(this.count);
        }

        /**
         * Same reading order as readFromParcel; CREATOR calls it when readList rebuilds an
         * element.
         */
        protected CategoryStatisticsListBean(Parcel in) {
            this.label = in.readString();
            this.unit = in.readString();
            this.value = in.readString();
            this.count = in.readInt();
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
     * One per-chapter row for a student: rates kept as text, ids, level, wrong count, revise state
     * and a canRevise flag. As in the sample, gotScoreRate is a text pair such as 0.0/0.0 and is
     * not parsed here.
     */
    public static class ScoreStatisticsListBean implements Parcelable {
        /**
         * name : 第二章 世界贸易与经济一体化
         * correctDoneRate : 0 正确率
         * reviseRate : 0 订正率
         * gotScoreRate : 0.0/0.0 得分率
         * classId : 1001
         * coursewareId : 1
         * chapterId : 1
         * level : B
         * wrongCount : 2
         * reviseState : 1
         * canRevise : false
         * studentId : 2
         */


        public String name;
        public String correctDoneRate;
        public String reviseRate;
        public String gotScoreRate;
        public int classId;
        public int coursewareId;
        public int chapterId;
        public String level;
        public int wrongCount;
        public int reviseState;
        public boolean canRevise;
        public int studentId;

        public void readFromParcel(Parcel source) {
            this.name = source.readString();
            this.correctDoneRate = source.readString();
            this.reviseRate = source.readString();
            this.gotScoreRate = source.readString();
            this.classId = source.readInt();
            this.coursewareId = source.readInt();
            this.chapterId = source.readInt();
            this.level = source.readString();
            this.wrongCount = source.readInt();
            this.reviseState = source.readInt();
            // Reads the flag from one byte; any non-zero byte counts as true.
            this.canRevise = source.readByte() != 0;
            this.studentId = source.readInt();
        }

        public ScoreStatisticsListBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.correctDoneRate);
            dest.writeString(this.reviseRate);
            dest.writeString(this.gotScoreRate);
            dest.writeInt(this.classId);
            dest.writeInt(this.coursewareId);
            dest.writeInt(this.chapterId);
            dest.writeString(this.level);
            dest.writeInt(this.wrongCount);
            dest.writeInt(this.reviseState);
            // Writes true as byte 1 and false as byte 0, the form both readers expect to get back.
            dest.writeByte(this.canRevise ? (byte) 1 : (byte) 0);
            dest.writeInt(this.studentId);
        }

        /**
         * Mirrors readFromParcel field for field; a change to writeToParcel needs the same change
         * in both readers.
         */
        protected ScoreStatisticsListBean(Parcel in) {
            this.name = in.readString();
            this.correctDoneRate = in.readString();
            this.reviseRate = in.readString();
            this.gotScoreRate = in.readString();
            this.classId = in.readInt();
            this.coursewareId = in.readInt();
            this.chapterId = in.readInt();
            this.level = in.readString();
            this.wrongCount = in.readInt();
            this.reviseState = in.readInt();
            this.canRevise = in.readByte() != 0;
            this.studentId = in.readInt();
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
