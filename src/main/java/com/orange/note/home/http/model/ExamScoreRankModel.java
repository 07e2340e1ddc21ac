/*
 * Holds two ranking lists for an exam, one of progress entries and one of excellent entries. Each
 * entry is a Parcelable bean, so it can travel in an Android Parcel. Each bean writes its fields
 * in one fixed order in writeToParcel and reads them back in that same order, both in its Parcel
 * constructor (reached through CREATOR) and in readFromParcel. The outer class is not Parcelable
 * itself, so only the beans or their lists are parceled.
 */
package com.orange.note.home.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Plain container for the two lists; either stays null until it is assigned.
 */
public class ExamScoreRankModel {

    public ArrayList<ProgressRankBean> progressRank;
    public ArrayList<ExcellentRankBean> excellentRank;

    /**
     * Entry of the progress ranking. Its boxed Integer fields are written with writeValue, which
     * records a type tag, so a null rank, progressCount or studentId comes back as null rather
     * than 0.
     */
    public static class ProgressRankBean implements Parcelable {

        public Integer rank;
        public String name;
        public String score;
        public Integer progressCount;
        public String classRank;
        public Integer studentId;

        public ProgressRankBean() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: rank, name, score,
         * progressCount, classRank, studentId. Moving one line in either method shifts every later
         * read onto the wrong value.
         */
        protected ProgressRankBean(Parcel in) {
            this.rank = (Integer) in.readValue(Integer.class.getClassLoader());
            this.name = in.readString();
            this.score = in.readString();
            this.progressCount = (Integer) in.readValue(Integer.class.getClassLoader());
            this.classRank = in.readString();
            this.studentId = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        /**
         * Does the same reads as the Parcel constructor but overwrites the fields of an existing
         * instance, so any change to the field order must be made here too.
         */
        public void readFromParcel(Parcel source) {
            this.rank = (Integer) source.readValue(Integer.class.getClassLoader());
            this.name = source.readString();
            this.score = source.readString();
            this.progressCount = (Integer) source.readValue(Integer.class.getClassLoader());
            this.classRank = source.readString();
            this.studentId = (Integer) source.readValue(Integer.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This order is the wire format both readers depend on. score and classRank are strings,
         * so they are written as text, not numbers.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.rank);
            dest.writeString(this.name);
            dest.writeString(this.score);
            dest.writeValue(this.progressCount);
            dest.writeString(this.classRank);
            dest.writeValue(this.studentId);
        }

        /**
         * Android looks up this static field by name to rebuild instances from a Parcel; newArray
         * only allocates and leaves every slot null.
         */
        public static final Parcelable.Creator<ProgressRankBean> CREATOR = new Parcelable.Creator<ProgressRankBean>() {
            @Override
            public ProgressRankBean createFromParcel(Parcel source) {
                return new ProgressRankBean(source);
            }

            @Override
            public ProgressRankBean[] newArray(int size) {
                return new ProgressRankBean[size];
            }
        };
    }

    /**
     * Entry of the excellent ranking. It uses the same scheme as ProgressRankBean, but has
     * wrongKnowledgeCount and problemCount where that bean has progressCount and classRank, so the
     * two beans' parcels cannot be read as each other.
     */
    public static class ExcellentRankBean implements Parcelable {

        public Integer rank;
        public String name;
        public String score;
        public Integer wrongKnowledgeCount;
        public Integer problemCount;
        public Integer studentId;

        public ExcellentRankBean() {
        }

        /**
         * Read order is rank, name, score, wrongKnowledgeCount, problemCount, studentId, matching
         * writeToParcel.
         */
        protected ExcellentRankBean(Parcel in) {
            this.rank = (Integer) in.readValue(Integer.class.getClassLoader());
            this.name = in.readString();
            this.score = in.readString();
            this.wrongKnowledgeCount = (Integer) in.readValue(Integer.class.getClassLoader());
            this.problemCount = (Integer) in.readValue(Integer.class.getClassLoader());
            this.studentId = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        /**
         * Refills an existing instance using the same read order as the Parcel constructor.
         */
        public void readFromParcel(Parcel source) {
            this.rank = (Integer) source.readValue(Integer.class.getClassLoader());
            this.name = source.readString();
            this.score = source.readString();
            this.wrongKnowledgeCount = (Integer) source.readValue(Integer.class.getClassLoader());
            this.problemCount = (Integer) source.readValue(Integer.class.getClassLoader());
            this.studentId = (Integer) source.readValue(Integer.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.rank);
            dest.writeString(this.name);
            dest.writeString(this.score);
            dest.writeValue(this.wrongKnowledgeCount);
            dest.writeValue(this.problemCount);
            dest.writeValue(this.studentId);
        }

        /**
         * Creator that Parcel readers use to build ExcellentRankBean instances and arrays.
         */
        public static final Parcelable.Creator<ExcellentRankBean> CREATOR = new Parcelable.Creator<ExcellentRankBean>() {
            @Override
            public ExcellentRankBean createFromParcel(Parcel source) {
                return new ExcellentRankBean(source);
            }

            @Override
            public ExcellentRankBean[] newArray(int size) {
                return new ExcellentRankBean[size];
            }
        };
    }
}
