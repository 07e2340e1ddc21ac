/*
 * A subject choice that travels in a Parcel. subjectId is written with writeValue and subjectName
 * with writeString, and the Parcel constructor reads them back in that order.
 */
package com.orange.note.camera.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject picked for a report.
 */
public class SelectSubjectModel implements Parcelable {
    /**
     * The id is boxed so that a missing subject can stay null. writeValue records the type along
     * with the value, so null comes back as null rather than 0.
     */
    public Integer subjectId;
    public String subjectName;

    public SelectSubjectModel() {
    }

    protected SelectSubjectModel(Parcel in) {
        // The cast is needed because readValue returns Object.
        subjectId = (Integer) in.readValue(Integer.class.getClassLoader());
        subjectName = in.readString();
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(subjectId);
        dest.writeString(subjectName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectSubjectModel> CREATOR = new Creator<SelectSubjectModel>() {
        @Override
        public SelectSubjectModel createFromParcel(Parcel in) {
            return new SelectSubjectModel(in);
        }

        @Override
        public SelectSubjectModel[] newArray(int size) {
            return new SelectSubjectModel[size];
        }
    };
}
